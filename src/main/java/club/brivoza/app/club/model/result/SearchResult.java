/*
 * Serializable CommonResult holding one page of SNewClubVO items and its offset.
 */
package club.brivoza.app.club.model.result;

import club.brivoza.app.user.model.entity.SNewClubVO;

import com.ch.base.net.result.CommonResult;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements CommonResult, Serializable {

    public int offset;
    public ArrayList<SNewClubVO> userClubItems;
}
