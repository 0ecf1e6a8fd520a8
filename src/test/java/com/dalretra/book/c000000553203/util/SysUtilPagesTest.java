/*
 * Checks how SysUtil splits episodes into pages of a given size. int2PageArray gives one label per
 * page. getSubList gives the episodes of a 1-based page number, compared here by the index ids at
 * both ends.
 */
package com.dalretra.book.c000000553203.util;

import static org.junit.Assert.assertEquals;

import com.dalretra.book.c000000553203.model.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The catalogue's page labels and page contents, at the page edges. */
public class SysUtilPagesTest {

    @Test
    public void pageLabels() {
        // 205 in pages of 100 makes three labels, the last covering 201 to 205. A last page of one
        // episode shows that number alone, an exact multiple adds no empty page, and a count of 0
        // gives no labels.
        assertEquals(Arrays.asList("第1集~第100集", "第101集~第200集", "第201集~第205集"),
                SysUtil.int2PageArray(205, 100));
        assertEquals(Arrays.asList("第1集~第100集", "第101集~第200集", "第201集"),
                SysUtil.int2PageArray(201, 100));
        assertEquals(Arrays.asList("第1集~第100集", "第101集~第200集"),
                SysUtil.int2PageArray(200, 100));
        assertEquals(Collections.singletonList("第1集"), SysUtil.int2PageArray(1, 100));
        assertEquals(Collections.emptyList(), SysUtil.int2PageArray(0, 100));
    }

    @Test
    public void pageContents() {
        List<Session> sessions = sessions(205);
        // Page numbers start at 1; page 3 of 205 holds only 201 to 205, and a one-episode list
        // gives page 1 with just that episode.
        assertEquals(Arrays.asList(1, 100), ends(SysUtil.getSubList(sessions, 1, 100)));
        assertEquals(Arrays.asList(101, 200), ends(SysUtil.getSubList(sessions, 2, 100)));
        assertEquals(Arrays.asList(201, 205), ends(SysUtil.getSubList(sessions, 3, 100)));
        assertEquals(Arrays.asList(101, 200), ends(SysUtil.getSubList(sessions(200), 2, 100)));
        assertEquals(Arrays.asList(1, 1), ends(SysUtil.getSubList(sessions(1), 1, 100)));
    }

    private static List<Session> sessions(int count) {
        List<Session> sessions = new ArrayList<Session>();
        for (int i = 1; i <= count; i++) {
            Session session = new Session();
            session.setIndexId(i);
            sessions.add(session);
        }
        return sessions;
    }

    /**
     * Reads the first and last index id; every page checked has at least one episode, since an
     * empty one would throw here.
     */
    private static List<Integer> ends(List<Session> page) {
        return Arrays.asList(page.get(0).getIndexId(), page.get(page.size() - 1).getIndexId());
    }
}
