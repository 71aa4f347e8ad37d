/*
 * Integer code tables. ServerError codes are compared with APIStatus and result-envelope codes,
 * and 200 is the only success value; HttpStatus holds negative codes for client-side failure
 * categories plus SC_OK; ApiError holds 401.
 */
package com.ch.base.net;

/**
 *     接口定义的返回码
 */
public class NetCode {

	// 服务端回复的代码
	public class ServerError {
		/**
		 * In processDataResult, both the transport status and the envelope code must equal this
		 * value for the result to count as a success.
		 */
		public final static int SERVER_ERROR_NO_ERROR                =   200;

		public final static int SERVER_ERROR_INVALID_PARAMETERS      = 90001;
		public final static int SERVER_ERROR_EMPTY_TOKEN             = 90002;
		public final static int SERVER_ERROR_INVALID_TOKEN           = 90003;
		public final static int SERVER_ERROR_SIGNATURE_ERROR         = 90004;

		public final static int SERVER_ERROR_INVALID_TIME_STAMP   = 10901;
		public final static int SERVER_ERROR_PARSER_PARAMETER_ERROR = 10400;
		public final static int SERVER_ERROR_ACTION_NOT_FOUND  = 10404;
		public final static int SERVER_ERROR_IMAGIC_ERROR  = 10100;

		public final static int SERVER_ERROR_JSON_PARSER_ERROR = 90102;
		/**
		 * Set by APICallback.onNoResult and by processDataResult when the envelope is null.
		 */
		public final static int SERVER_ERROR_EMPTY_RESPONSE = 90101;
		public final static int SERVER_ERROR_EMPTY_PARAMETER  = 19001;
		public final static int SERVER_ERROR_NEED_UNEMPTY_STRING = 19002;
		public final static int SERVER_ERROR_EXPRESSION_MUST_BE_TRUE = 19003;
		public final static int SERVER_ERROR_OBJECT_MUST_NOT_BE_NULL = 19004;
	}
	public class HttpStatus {
		public final static int SC_OK = 200;
		/**
		 * Negative values keep these apart from the positive server codes.
		 */
		public final static int NETWORK_ERROR	=	-101;	// 网络错误或者请求没有成功到达服务端
		public final static int AUTH_ERROR	=	-102;	// token相关的错误
		public final static int SERVER_ERROR	=	-103;	// 服务端能看到的错误
		public final static int PARAM_CHECK_ERROR	=	-201;//请求参数错误
		public final static int TRANSFORM_ERROR	=	-104;//类型转换错误
	}

	public class ApiError {
		public static final int API_TOKEN_UNAUTH = 401;
	}
}
