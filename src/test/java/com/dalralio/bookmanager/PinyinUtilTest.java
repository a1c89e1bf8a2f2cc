/*
 * Checks that PinyinUtil, after initPinyin, turns Chinese text into lowercase toneless pinyin,
 * keeping digits and ü.
 */
package com.dalralio.bookmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinUtilTest {
	@Test
	public void chineseTextBecomesLowercasePinyinWithoutTones() {
		PinyinUtil.initPinyin();
		assertEquals("zhongwenshu1", PinyinUtil.toPinyin("中文书1"));
		assertEquals("lü", PinyinUtil.toPinyin("绿"));
	}
}
