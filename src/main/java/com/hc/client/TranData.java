/*
 * Converts a fixed-layout request header between a byte array and a String, plus a field-by-field
 * model of it. The byte constructor reads each field from a fixed-width slice, in a set order,
 * using the *_LEN widths from Constant. getHead writes the same fields back, in that same order,
 * each padded with NUL chars to its width. Reading depends on trim() removing that NUL padding, so
 * the two directions only agree while the field order and widths stay identical in both.
 */
package com.hc.client;

/**
 * 数据报文头。
 * 
 *
 */
public class TranData implements Constant {
	/**
	 * 客户机IP地址
	 */
	public String strClientIp;
	/**
	 * 客户机Mac地址
	 */
	public String strClientMac;
	/**
	 * 加密掩码
	 */
	public String strCryptMask;
	/**
	 * 加密函数版本
	 */
	public String strCryptVersion;
	/**
	 * 唯一序列号
	 */
	public String strUniSeq;
	/**
	 * 交易码
	 */
	public String strTranCode;
	/**
	 * 交易名称
	 */
	public String strChName;
	/**
	 * 应用服务名称
	 */
	public String strAppServerName;
	/**
	 * 用户
	 */
	public String strUserName;
	/**
	 * 用户密码
	 */
	public String strUserPsw;
	/**
	 * 原文件名
	 */
	public String strSourceFileName;
	/**
	 * 文件长度
	 */
	public String strFileLength;
	/**
	 * 本次发送文件长度
	 */
	public String strFileCurrentLen;
	/**
	 * 文件MD5
	 */
	public String strFileMD5Code;
	/**
	 * 校验码
	 */
	public String strCheckCode;
	/**
	 * 断点下载认证信息
	 */
	public String strFileDownloadPri;
	/**
	 * 断点下载认证顺序
	 */
	public String strDownloadPriSeq;
	/**
	 * 文件服务器标识
	 */
	public String strFileServerMark;
	/**
	 * 返回标志
	 */
	public String strReturnMark;
	/**
	 * 上传或下载标志
	 */
	public String strFileType;
	/**
	 * 发送路径
	 */
	public String strDownloadFilePath;

	/**
	 * strDownloadFilePath is outside the wire header: the byte constructor never fills it and
	 * getHead never writes it.
	 */
	public String getStrDownloadFilePath() {
		return strDownloadFilePath;
	}

	public void setStrDownloadFilePath(String strDownloadFilePath) {
		this.strDownloadFilePath = strDownloadFilePath;
	}

	/**
	 * Leaves every field null; getHead still produces a full header because polishing turns a null
	 * field into all NUL padding.
	 */
	public TranData() {
	}

	// byte的头 变成字符串
	public TranData(byte[] pByteHead) {
		// 按定长字段依次解析报文头
		int _pos = 0;

		// Each field is decoded with the platform default charset. pByteHead must hold at least
		// the sum of all *_LEN widths, or new String throws IndexOutOfBoundsException.
		strClientIp = new String(pByteHead, _pos, CLIENT_IP_LEN);
		// _pos is the running offset, so each field starts where the previous one ended; changing
		// any width or the order here shifts every later field.
		_pos = _pos + CLIENT_IP_LEN;
		if (null != strClientIp) {
			// trim() strips chars at or below space, which includes the NUL padding from
			// polishing: "abc" padded to 8 bytes reads back as "abc". Real leading or trailing
			// spaces are dropped too.
			strClientIp = strClientIp.trim();
		}

		strClientMac = new String(pByteHead, _pos, CLIENT_MAC_LEN);
		_pos = _pos + CLIENT_MAC_LEN;
		if (null != strClientMac) {
			strClientMac = strClientMac.trim();
		}

		strCryptMask = new String(pByteHead, _pos, CRYPT_MASK_LEN);
		_pos = _pos + CRYPT_MASK_LEN;
		if (null != strCryptMask) {
			strCryptMask = strCryptMask.trim();
		}

		strCryptVersion = new String(pByteHead, _pos, CRYPT_VERSION_LEN);
		_pos = _pos + CRYPT_VERSION_LEN;
		if (null != strCryptVersion) {
			strCryptVersion = strCryptVersion.trim();
		}

		strUniSeq = new String(pByteHead, _pos, UNI_SEQ_LEN);
		_pos = _pos + UNI_SEQ_LEN;
		if (null != strUniSeq) {
			strUniSeq = strUniSeq.trim();
		}

		strTranCode = new String(pByteHead, _pos, TRAN_CODE_LEN);
		_pos = _pos + TRAN_CODE_LEN;
		if (null != strTranCode) {
			strTranCode = strTranCode.trim();
		}

		strChName = new String(pByteHead, _pos, CH_NAME_LEN);
		_pos = _pos + CH_NAME_LEN;
		if (null != strChName) {
			strChName = strChName.trim();
		}

		strAppServerName = new String(pByteHead, _pos, APP_SERVER_NAME_LEN);
		_pos = _pos + APP_SERVER_NAME_LEN;
		if (null != strAppServerName) {
			strAppServerName = strAppServerName.trim();
		}

		strUserName = new String(pByteHead, _pos, USER_NAME_LEN);
		_pos = _pos + USER_NAME_LEN;
		if (null != strUserName) {
			strUserName = strUserName.trim();
		}

		strUserPsw = new String(pByteHead, _pos, USER_PSW_LEN);
		_pos = _pos + USER_PSW_LEN;
		if (null != strUserPsw) {
			strUserPsw = strUserPsw.trim();
		}

		strSourceFileName = new String(pByteHead, _pos, SOURCE_FILE_NAME_LEN);
		_pos = _pos + SOURCE_FILE_NAME_LEN;
		if (null != strSourceFileName) {
			strSourceFileName = strSourceFileName.trim();
		}

		strFileLength = new String(pByteHead, _pos, FILE_LENGTH_LEN);
		_pos = _pos + FILE_LENGTH_LEN;
		if (null != strFileLength) {
			strFileLength = strFileLength.trim();
		}
		
		strFileCurrentLen = new String(pByteHead, _pos, FILE_CURRENT_LEN);
		_pos = _pos + FILE_CURRENT_LEN;
		if (null != strFileCurrentLen) {
			strFileCurrentLen = strFileCurrentLen.trim();
		}
		
		strFileMD5Code = new String(pByteHead, _pos, FILE_MD5_LEN);
		_pos = _pos + FILE_MD5_LEN;
		if (null != strFileMD5Code) {
			strFileMD5Code = strFileMD5Code.trim();
		}

		strCheckCode = new String(pByteHead, _pos, CHECK_CODE_LEN);
		_pos = _pos + CHECK_CODE_LEN;
		if (null != strCheckCode) {
			strCheckCode = strCheckCode.trim();
		}

		strFileDownloadPri = new String(pByteHead, _pos, FILE_DOWNLOAD_PRI_LEN);
		_pos = _pos + FILE_DOWNLOAD_PRI_LEN;
		if (null != strFileDownloadPri) {
			strFileDownloadPri = strFileDownloadPri.trim();
		}
		
		strDownloadPriSeq = new String(pByteHead, _pos, DOWNLOAD_PRI_SEQ_LEN);
		_pos = _pos + DOWNLOAD_PRI_SEQ_LEN;
		if (null != strDownloadPriSeq) {
			strDownloadPriSeq = strDownloadPriSeq.trim();
		}

		strFileServerMark = new String(pByteHead, _pos, FILE_SERVER_MARK_LEN);
		_pos = _pos + FILE_SERVER_MARK_LEN;
		if (null != strFileServerMark) {
			strFileServerMark = strFileServerMark.trim();
		}

		strReturnMark = new String(pByteHead, _pos, RETURN_MARK_LEN);
		_pos = _pos + RETURN_MARK_LEN;
		if (null != strReturnMark) {
			strReturnMark = strReturnMark.trim();
		}

		// 已经是最后一个字段
		strFileType = new String(pByteHead, _pos, FILE_TYPE_LEN);
		// _pos is not advanced after this last field, so any bytes past the final width are
		// ignored.
		if (null != strFileType) {
			strFileType = strFileType.trim();
		}
	}

	public String getStrClientIp() {
		return strClientIp;
	}

	public void setStrClientIp(String strClientIp) {
		this.strClientIp = strClientIp;
	}

	public String getStrClientMac() {
		return strClientMac;
	}

	public void setStrClientMac(String strClientMac) {
		this.strClientMac = strClientMac;
	}

	public String getStrCryptMask() {
		return strCryptMask;
	}

	public void setStrCryptMask(String strCryptMask) {
		this.strCryptMask = strCryptMask;
	}

	public String getStrCryptVersion() {
		return strCryptVersion;
	}

	public void setStrCryptVersion(String strCryptVersion) {
		this.strCryptVersion = strCryptVersion;
	}

	public String getStrUniSeq() {
		return strUniSeq;
	}

	public void setStrUniSeq(String strUniSeq) {
		this.strUniSeq = strUniSeq;
	}

	public String getStrTranCode() {
		return strTranCode;
	}

	public void setStrTranCode(String strTranCode) {
		this.strTranCode = strTranCode;
	}

	public String getStrChName() {
		return strChName;
	}

	public void setStrChName(String strChName) {
		this.strChName = strChName;
	}

	public String getStrAppServerName() {
		return strAppServerName;
	}

	public void setStrAppServerName(String strAppServerName) {
		this.strAppServerName = strAppServerName;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrUserPsw() {
		return strUserPsw;
	}

	public void setStrUserPsw(String strUserPsw) {
		this.strUserPsw = strUserPsw;
	}

	public String getStrSourceFileName() {
		return strSourceFileName;
	}

	public void setStrSourceFileName(String strSourceFileName) {
		this.strSourceFileName = strSourceFileName;
	}

	public String getStrFileLength() {
		return strFileLength;
	}

	public void setStrFileLength(String strFileLength) {
		this.strFileLength = strFileLength;
	}

	public String getStrFileCurrentLen() {
		return strFileCurrentLen;
	}

	public void setStrFileCurrentLen(String strFileCurrentLen) {
		this.strFileCurrentLen = strFileCurrentLen;
	}

	public String getStrFileMD5Code() {
		return strFileMD5Code;
	}

	public void setStrFileMD5Code(String strFileMD5Code) {
		this.strFileMD5Code = strFileMD5Code;
	}

	public String getStrCheckCode() {
		return strCheckCode;
	}

	public void setStrCheckCode(String strCheckCode) {
		this.strCheckCode = strCheckCode;
	}

	public String getStrFileDownloadPri() {
		return strFileDownloadPri;
	}

	public void setStrFileDownloadPri(String strFileDownloadPri) {
		this.strFileDownloadPri = strFileDownloadPri;
	}

	
	public String getStrDownloadPriSeq() {
		return strDownloadPriSeq;
	}

	public void setStrDownloadPriSeq(String strDownloadPriSeq) {
		this.strDownloadPriSeq = strDownloadPriSeq;
	}

	public String getStrFileServerMark() {
		return strFileServerMark;
	}

	public void setStrFileServerMark(String strFileServerMark) {
		this.strFileServerMark = strFileServerMark;
	}

	public String getStrReturnMark() {
		return strReturnMark;
	}

	public void setStrReturnMark(String strReturnMark) {
		this.strReturnMark = strReturnMark;
	}

	public String getStrFileType() {
		return strFileType;
	}

	public void setStrFileType(String strFileType) {
		this.strFileType = strFileType;
	}

	// 以0字符补足到指定字节长度
	private String polishing(String pPriData, int pPriDataLen) {
		// Pads to a byte length, not a char length. _pos counts bytes in the default charset, and
		// each pad is one NUL char.
		StringBuffer _sb = new StringBuffer();
		int _pos = 0;
		if (null != pPriData) {
			_sb.append(pPriData);
			// Example: "abc" with pPriDataLen 8 gives _pos 3, so the loop adds 5 NULs for 8 bytes
			// in total.
			_pos = pPriData.getBytes().length;
		}
		// If the value already encodes to more than pPriDataLen bytes, the loop does not run and
		// nothing is cut off. The header then grows and every later field shifts.
		for (int i = 0; i < pPriDataLen - _pos; i++) {
			_sb.append((char) 0);
		}
		return _sb.toString();
	}

	// 请求head
	public String getHead() {
		// Appends fields in exactly the order the byte constructor reads them. Passing the
		// default-charset bytes of this String back into that constructor restores the trimmed
		// values, as long as each value fits its width.
		StringBuffer _sb = new StringBuffer();
		_sb.append(polishing(this.strClientIp, CLIENT_IP_LEN));
		_sb.append(polishing(this.strClientMac, CLIENT_MAC_LEN));
		_sb.append(polishing(this.strCryptMask, CRYPT_MASK_LEN));
		_sb.append(polishing(this.strCryptVersion, CRYPT_VERSION_LEN));
		_sb.append(polishing(this.strUniSeq, UNI_SEQ_LEN));
		_sb.append(polishing(this.strTranCode, TRAN_CODE_LEN));
		_sb.append(polishing(this.strChName, CH_NAME_LEN));
		_sb.append(polishing(this.strAppServerName, APP_SERVER_NAME_LEN));
		_sb.append(polishing(this.strUserName, USER_NAME_LEN));
		_sb.append(polishing(this.strUserPsw, USER_PSW_LEN));
		_sb.append(polishing(this.strSourceFileName, SOURCE_FILE_NAME_LEN));
		_sb.append(polishing(this.strFileLength, FILE_LENGTH_LEN));
		_sb.append(polishing(this.strFileCurrentLen, FILE_CURRENT_LEN));
		_sb.append(polishing(this.strFileMD5Code, FILE_MD5_LEN));
		_sb.append(polishing(this.strCheckCode, CHECK_CODE_LEN));
		_sb.append(polishing(this.strFileDownloadPri, FILE_DOWNLOAD_PRI_LEN));
		_sb.append(polishing(this.strDownloadPriSeq, DOWNLOAD_PRI_SEQ_LEN));
		_sb.append(polishing(this.strFileServerMark, FILE_SERVER_MARK_LEN));
		_sb.append(polishing(this.strReturnMark, RETURN_MARK_LEN));
		_sb.append(polishing(this.strFileType, FILE_TYPE_LEN));
		return _sb.toString();
	}
}
