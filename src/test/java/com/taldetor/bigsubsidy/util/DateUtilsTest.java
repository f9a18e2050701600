package com.taldetor.bigsubsidy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The date screens send "0" for a date that parseDate can't read; the dialogs never produce one. */
public class DateUtilsTest {

	@Test
	public void parseDateReadsTheScreensPatternAndGivesNullOtherwise() {
		assertEquals("2015-03-07", DateUtils.formatDate(DateUtils.parseDate("2015-03-07", "yyyy-MM-dd").getTime(), "yyyy-MM-dd"));
		assertNull(DateUtils.parseDate("开始日期", "yyyy-MM-dd"));
		assertNull(DateUtils.parseDate("", "yyyy-MM-dd"));
	}
}
