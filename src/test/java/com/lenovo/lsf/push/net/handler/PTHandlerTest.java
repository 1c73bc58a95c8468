package com.lenovo.lsf.push.net.handler;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PTHandlerTest {

    /** A gettickets answer cut short keeps the tickets read so far instead of looping forever. */
    @Test(timeout = 5000)
    public void truncatedAnswerEnds() {
        PTHandler handler = new PTHandler(RuntimeEnvironment.getApplication(), 1, null);
        ArrayList<Ticket> tickets = handler.parseTickets(
                "<Tickets><Ticket><SID>s1</SID><Expired>5</Expired><Value>v1</Value></Ticket><Ticket><SID>s2</S");
        assertEquals(2, tickets.size());
        assertEquals("v1", tickets.get(0).value);
    }
}
