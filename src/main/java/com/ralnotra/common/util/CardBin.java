package com.ralnotra.common.util;

// 卡BIN记录
class CardBin {
	String 		card_bin;  // 卡BIN(卡BIN前缀)
	int			trk_id;    // 取错的磁道
	int			bin_offset;// BIN起始偏移字节
	int			card_len;  // 主账号长度 (12-19)
	String	 	issu_id;    // 发卡行代码前8位
	String	 	issu_name;  // 发卡行名称 
	String		acc_type;   // 账户类型 
	String		card_name;  // 卡名称 
	
}
