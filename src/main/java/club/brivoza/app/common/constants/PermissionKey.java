/*
 * Collects int request codes as constants: screen requests in the 200s, permission requests in the
 * 100s and a settings request at 999, all distinct values.
 */
package club.brivoza.app.common.constants;

/**
 * 权限需要的常量
 */

public class PermissionKey {

	public static final int REQUEST_CODE_MAIN = 200;
	public static final int REQUEST_CODE_AVATAR = 201;
	public static final int REQUEST_CODE_IM = 202;

	public static final int REQUEST_CODE_PERMISSION_SD = 100;
	public static final int REQUEST_CODE_PERMISSION_LBS = 101;
	public static final int REQUEST_CODE_PERMISSION_CAMERA = 102;

	public static final int REQUEST_CODE_SETTING = 999;

}
