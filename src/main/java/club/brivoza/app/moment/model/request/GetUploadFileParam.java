package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 参数说明文件上传
 */
public class GetUploadFileParam extends BaseTokenParam {

  // 上传文件的目录
  public String type;
}
