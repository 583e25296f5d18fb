/*
 * Builds and reads flat XML transaction messages by wrapping an XmlPack whose root element is
 * "ap". The element names come from the string constants below. createPack stamps the txn_id
 * element and createKeyPack stamps the cmd element on a fresh tree, while parserPack wraps a tree
 * parsed from text. Either kind of pack is then filled or read through setXmlText and getXmlText
 * and serialised with toXMLString. Each public factory returns null instead of a pack when its id
 * is null or empty or when parsing yields nothing, so callers must check for null first; GBK is
 * the default encoding.
 */
package com.ralnotra.common.pack;

public class OLXmlPack
{
	/**
	 * Each constant is an element name passed as the key to setXmlText or getXmlText, so the
	 * string value, not the Java name, is what appears in the XML.
	 */
	public static final String TXN_ID     	 = "txn_id";
	public static final String PAN        	 = "pan";
	public static final String OLD_PAN    	 = "old_pan";
	public static final String ACCNO      	 = "accno";
	public static final String ACC_TYPE   	 = "acc_type";
	public static final String ACC_GRP 	     = "acc_grp";
	public static final String CVN2       	 = "cvn2";
	public static final String CARD_NUM   	 = "card_num";
	public static final String TR_AMT     	 = "tr_amt";
	public static final String BAL_AMT    	 = "bal_amt";
	public static final String BAL_AMT2   	 = "bal_amt2";
	public static final String BAL_AMT3   	 = "bal_amt3";
	public static final String TXN_FEE    	 = "txn_fee";
	public static final String PAYED_AMT  	 = "payed_amt";

	public static final String S_HWM      	 = "s_hwm";
	public static final String S_HWM_D    	 = "s_hwm_d";
	public static final String S_HWM_M     	 = "s_hwm_m";
	public static final String C_HWM_D     	 = "c_hwm_d";
	public static final String Q_HWM_D     	 = "q_hwm_d";
	public static final String VOUCHER    	 = "voucher";
	public static final String RELAT_V    	 = "relat_v";
	public static final String VOUCH_TYPE 	 = "vouch_type";
	public static final String SKSJ          = "sksj";
	public static final String SYLS      	 = "syls";
	public static final String CASHIER 	     = "cashier";
	public static final String CHECK_NO 	 = "check_no";
	public static final String SYSTRACE   	 = "systrace";
	public static final String CH_SYSTRACE   = "ch_systrace";

	public static final String TRK2       	 = "trk2";
	public static final String TRK3       	 = "trk3";

	public static final String PIN_DATA   	 = "pin_data";
	public static final String NEW_PIN    	 = "new_pin";
	public static final String TELLER 	     = "teller";
	public static final String ORG_CODE 	 = "org_code";
	public static final String VOUCH_UNIT 	 = "vouch_unit";
	public static final String TR_AMT2       = "tr_amt2";
	public static final String NEW_PINDATA   = "new_pindata";
	public static final String PLAIN_TMK    = "plain_tmk";
	public static final String B_PAN         = "b_pan";
	public static final String CUST_ORG         = "cust_org";
	public static final String YWY         = "ywy";

	public static final String RRN        	 = "rrn";
	public static final String TXN_DATE   	 = "txn_date";
	public static final String TXN_TIME   	 = "txn_time";
	public static final String CARD_EXPDATE  = "card_expdate";
	public static final String RC         	 = "rc";
	public static final String RC_DETAIL  	 = "rc_detail";
	public static final String MID        	 = "mid";
	public static final String MCH_NAME   	 = "mch_name";
	public static final String MCC        	 = "mcc";
	public static final String MEMO       	 = "memo";
	public static final String AUTH_NO    	 = "auth_no";
	public static final String TID        	 = "tid";

	public static final String REASON 	     = "reason";

	public static final String CUST_NO 	     = "cust_no";
	public static final String ISSU_ID 	     = "issu_id";
	public static final String ACQ_ID 	     = "acq_id";
	public static final String CARD_TYPE 	 = "card_type";
	public static final String SUB_TYPE 	 = "sub_type";

	public static final String VIP_CLS 	     = "vip_cls";
	public static final String GRANT_MODE 	 = "grant_mode";
	public static final String SCORE         = "score";
	public static final String CURR_SCORE    = "curr_score";
	public static final String ACCU_SCORE    = "accu_score";
	public static final String LJ_BEGIN      = "lj_begin";
	public static final String LJ_END        = "lj_end";
	public static final String LAST_SCORE    = "last_score";
	public static final String LAST_ACCU     = "last_accu";
	public static final String SCORE_Q       = "score_q";
	public static final String CONS_SUM      = "cons_sum";
	public static final String CONS_CNT      = "cons_cnt";
	public static final String EXT_AMT       = "ext_amt";
	public static final String CARD_STATUS   = "card_status";

	public static final String BATCH_ID      = "batch_id";
	public static final String BATCH_NO      = "batch_no";
	public static final String OPEN_DATE     = "open_date";
	public static final String CARD_BEGINDATE = "card_begindate";
	public static final String VIP_EXPDATE    = "vip_expdate";
	public static final String LJ_DATE       = "lj_date";
	public static final String CUST_NAME     = "cust_name";
	public static final String SEX           = "sex";
	public static final String MOBILE        = "mobile";
	public static final String PHONE         = "phone";
	public static final String CERT_TYPE     = "cert_type";
	public static final String CERT_NO       = "cert_no";
	public static final String EMAIL         = "email";
	public static final String BIRTHDAY      = "birthday";
	public static final String SMS_TAG       = "sms_tag";
	public static final String PIN_TAG       = "pin_tag";
	public static final String CUST_ADDR     = "cust_addr";

	public static final String CPHM          = "cphm";
	public static final String PXH         = "pxh";
	public static final String UTYPE        = "utype";

    public static final String BATCH_FLAG   = "batch_flag";
	public static final String FILENAME   = "filename";
	public static final String HASH         = "hash";
	public static final String FILE_FMT    = "file_fmt";
	public static final String G_NUM    = "g_num";
	public static final String G_ID    = "g_id";
	public static final String G_PRICE    = "g_price";
	public static final String G_QTY    = "g_qty";
	public static final String APPEND    = "append";

	public static final String PAY_MNR    = "pay_mnr";
	public static final String PM_CNT     = "pm_cnt";
	public static final String PM_AMT     = "pm_amt";
	public static final String PM_D       = "pm_d";

    /**
     * createKeyPack writes this element instead of txn_id, so a key pack carries cmd and has no
     * transaction code unless one is set separately.
     */
    public static final String KEY_CMD    = "cmd";
	public static final String TMK_NAME    = "tmk_name";
	public static final String SEK_IDX     = "sek_idx";
	public static final String TEK_IDX     = "tek_idx";
	public static final String TMK         = "tmk";
	public static final String MTK         = "mtk";
	public static final String CHECK_VALUE = "check_value";
	public static final String KEY_LEN     = "key_len";

    /**
     * Named values for the cmd element; createKeyPack accepts any non-empty string, not only
     * these.
     */
    public static class KeyCmd
    {
    	public static final String GEN_TMK    = "GEN_TMK";
    	public static final String QUE_TMK    = "QUE_TMK";
    	public static final String DEL_TMK    = "DEL_TMK";
    }

	/**
	 * Codes that createPack writes verbatim into the txn_id element; they are decimal digit
	 * strings, not numbers.
	 */
	public static class TxnId
	{
		//正常交易
		public static final String INQ      		= "1";
		public static final String SALE     		= "2";
		public static final String VOID_SALE		= "3";
		public static final String EXT_SALE 		= "6";
		public static final String PRE_AUTH         = "9";
		public static final String VOID_AUTH        = "10";
		public static final String AUTH_COMP        = "11";
		public static final String VOID_AUTH_COMP   = "12";
		public static final String SCORE            = "15";
		public static final String LOCK_AMT         = "16";
		public static final String RELEASE_AMT      = "17";
		public static final String ACC_OPEN         = "19";
		public static final String ACC_OPEN_SUITE   = "119";
		//可合并的功能
		public static final String ACTIVATE_CARD    = "209";
		public static final String ADD_CARD         = "216";
		public static final String TRANSFER_CARD    = "217";
		public static final String CANCEL_CARD      = "218";
		public static final String SPXX_ADJ         = "220";
		public static final String CANCEL_PREOPEN   = "211";

		public static final String CHARGE   		= "20";   //充值
		public static final String ACC_CLOSE        = "24";
		public static final String CHANGE_CARD      = "25";
		public static final String UPGRADE_CARD     = "26";
		public static final String WRITE_CARD       = "62";   //写磁迹
		public static final String OUTPUT_MKCARD    = "75";   //产品卡写号
		public static final String PRINT_CARD       = "76";
		public static final String MEND_CARD        = "27";
		public static final String FROZEN_CARD      = "31";
		public static final String UNFROZEN_CARD    = "32";
		public static final String REMOVE_TRAN      = "33";
		public static final String ADD_TRAN         = "34";
		public static final String ADD_BLACK        = "35";
		public static final String REMOVE_BLACK     = "37";
		public static final String DISPOSE_CARD     = "69";
		public static final String MK_CARD          = "40";
		public static final String VOID_MK_CARD     = "44";
		public static final String VER_CARD         = "41";
		public static final String TAKE_CARD        = "42";
		public static final String RETURN_CARD      = "43";
		public static final String MST_INQ          = "50";
		public static final String MST_MODIFY       = "51";
		public static final String INIT_PIN         = "71";
		public static final String CHG_PIN          = "72";
		public static final String YEAR_FEE         = "91";
		public static final String CARD_MNG_FEE     = "92";
		public static final String SERVICE_FEE      = "93";
		public static final String TRANSFER         = "95";
		public static final String EXTEND_CARD      = "30";
		public static final String EXTEND_VIP       = "70";
		public static final String APPLY_CARD       = "73";
		public static final String VOID_APPLY_CARD  = "74";
		public static final String VIP_GIFT       	= "73";
		public static final String SCORE_PROF		= "28";   //积分调整

		//管理交易
		public static final String LOGON            = "801";
		public static final String LOGOFF           = "802";
		public static final String BLANK_CARD_IN    = "55";   //空卡入库

		public static final String VOID_BLAND_CARD_IN = "57";
		public static final String RAW_CARD_IN        = "94";

		public static final String INQ_VOU_INTR       = "301";
		public static final String INQ_LJ_INTR        = "302";

		public static final String ADJ_LJ_AMT         = "306";
		public static final String CLEAR_CONFIRM      = "307";
		public static final String VOUCH_SH           = "308";  //凭证审核交易

		public static final String REGIST_VIP     = "54";
		public static final String PROD_CARD_IN   = "77";
		public static final String VOID_PROD_CARD = "78";
		public static final String PROD_CARD_ADJ  = "79";
		public static final String REMOVE_PILE   = "117";
		public static final String ADD_PILE  	 = "118";
	}

	/**
	 * The wrapped tree that every instance method reads or writes directly; only the constructors
	 * assign it.
	 */
	private XmlPack pack = null;

	/**
	 * Builds an empty tree through initXmlPack; exceptions from the XmlPack constructor propagate
	 * to the factory's caller.
	 */
	private OLXmlPack(String encoding) throws Exception
	{
		pack = initXmlPack(encoding);
	}

	/**
	 * Same as the two-argument form with GBK; for example, createPack(TxnId.SALE) yields a pack
	 * whose txn_id element holds "2".
	 */
	public static OLXmlPack createPack(String txnId) throws Exception
	{
		return createPack(txnId, XML_ENCODING);
	}

	/**
	 * The id check runs before any XmlPack is created, so createPack("") or createPack(null)
	 * returns null without building a tree. A non-empty id always passes setXmlText's own empty
	 * check and is written.
	 */
	public static OLXmlPack createPack(String txnId, String encoding) throws Exception
	{
		if (txnId == null || txnId.length() == 0)
		{
			return null;
		}
		OLXmlPack pack = new OLXmlPack(encoding);
		pack.setXmlText(TXN_ID, txnId);
		return pack;
	}

	/**
	 * GBK variant; for example, createKeyPack(KeyCmd.GEN_TMK) yields a pack whose cmd element
	 * holds "GEN_TMK".
	 */
	public static OLXmlPack createKeyPack(String keyCmd) throws Exception
	{
		return createKeyPack(keyCmd, XML_ENCODING);
	}

	/**
	 * Mirrors createPack but writes the command under KEY_CMD; a null or empty command returns
	 * null before any tree is built.
	 */
	public static OLXmlPack createKeyPack(String keyCmd, String encoding) throws Exception
	{
		if (keyCmd == null || keyCmd.length() == 0)
		{
			return null;
		}
		OLXmlPack pack = new OLXmlPack(encoding);
		pack.setXmlText(KEY_CMD, keyCmd);
		return pack;
	}

	/**
	 * Wraps an existing tree as is, as parserPack does. A null tree is stored too; after that
	 * getXmlTexts returns null, while getXmlText, the setters and toXMLString dereference it and
	 * throw NullPointerException.
	 */
	public OLXmlPack(XmlPack rspPack)
	{
		pack = rspPack;
	}

	/**
	 * Returns the same tree this wrapper uses, so changes made through it are visible here as
	 * well.
	 */
	public XmlPack getXmlPack()
	{
		return pack;
	}

	/**
	 * Fixes the root element name to "ap"; only the encoding differs between packs built here.
	 */
	private XmlPack initXmlPack(String encoding) throws Exception
	{
		XmlPack pack = null;
		pack = new XmlPack("ap",encoding);
		return pack;
	}

	public static OLXmlPack parserPack(String xml) throws Exception
	{
		return parserPack(xml, XML_ENCODING);
	}

	/**
	 * XmlPack.parserXml does the parsing with the given encoding. A null result becomes a null
	 * return instead of a wrapper, and parse exceptions propagate unchanged.
	 */
	public static OLXmlPack parserPack(String xml, String encoding) throws Exception
	{
		XmlPack pack = null;
		pack = XmlPack.parserXml(xml, encoding);
		if (pack != null)
		{
			return new OLXmlPack(pack);
		}else{
			return null;
		}
	}

	/**
	 * Default used by each single-argument factory and parser in this class.
	 */
	static final String XML_ENCODING = "GBK";

	/**
	 * Null or empty text is skipped without touching the tree, so an element is never written
	 * empty and any value already stored under the key stays. For example, setXmlText(RC, "")
	 * after setXmlText(RC, "00") leaves "00".
	 */
	public void setXmlText(String key, String text)
	{
		if (text == null || text.length() == 0)
		{
			return;
		}
		pack.setText(key, text);
		return;
	}

	/**
	 * Null and empty both come back as "", so this method never returns null and callers cannot
	 * tell a missing element from an empty one.
	 */
	public String getXmlText(String key)
	{
		String text = null;
		text = pack.getText(key);
		if (text == null || text.length() == 0)
		{
			return "";
		}else{
			return text;
		}
	}

	/**
	 * A null or empty array makes the call do nothing. Empty text is turned into null before
	 * delegating, so XmlPack receives only null or non-empty text here.
	 */
	public void setXmlText(String key, Object[] texts, String text)
	{
		if (texts == null || texts.length == 0)
		{
			return;
		}
		if (text == null || text.length() == 0)
		{
			text = null;
		}
		pack.setText(key, texts, text, 1);
		return;
	}

	/**
	 * Returns null when there is no tree or no key; cnt_key is passed to getTexts4Cnt without any
	 * check.
	 */
	public String[] getXmlTexts(String key, String cnt_key)
	{
		if ((pack == null) || (key == null))
		{
			return null;
		}
		return pack.getTexts4Cnt(key, cnt_key, 1);
	}

	/**
	 * Delegates serialisation to the wrapped tree; this method adds nothing and checks nothing.
	 */
	public String toXMLString() throws Exception
	{
		return pack.toXMLString();
	}
}
