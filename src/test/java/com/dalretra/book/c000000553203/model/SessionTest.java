/*
 * Checks how Session turns its byte length into the megabyte text and the decimal that a running
 * selection total adds and subtracts.
 */
package com.dalretra.book.c000000553203.model;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

/** The size the download grid shows and the selection total adds, from the length in bytes. */
public class SessionTest {

    @Test
    public void sizeInMegabytesWithTwoDecimals() {
        // Megabytes are bytes over 1048576, to two decimals: 2726298 gives 2.60, and 171877
        // (0.1639) gives 0.16.
        assertEquals("2.60MB", session(2726298L).getResourceSize());
        assertEquals("0.16MB", session(171877L).getResourceSize());
        assertEquals("0.00MB", session(0L).getResourceSize());
        assertEquals(new BigDecimal("1.00"), session(1048576L).getResourceSizeDecimal());

        // Five times 0.16 makes 0.80, and subtracting them returns exactly zero, because each size
        // is already fixed at two places.
        BigDecimal total = new BigDecimal(0);
        for (int i = 0; i < 5; i++) {
            total = total.add(session(171877L).getResourceSizeDecimal());
        }
        assertEquals("0.80", total.toString());
        for (int i = 0; i < 5; i++) {
            total = total.subtract(session(171877L).getResourceSizeDecimal());
        }
        assertEquals(0, total.signum());
    }

    private static Session session(long length) {
        Session session = new Session();
        session.setContentLength(length);
        return session;
    }
}
