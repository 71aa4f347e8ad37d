/*
 * Upload request that pairs an upload token with a local file.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.annotation.ClientField;

import java.io.File;

public class QiniuUploadParam {
    public String token;

    @ClientField
    public File file;
}
