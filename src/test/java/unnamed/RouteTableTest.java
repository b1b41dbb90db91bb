package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.Test;

public class RouteTableTest {

    private static List<String> cidrs(RouteTable routes) {
        return routes.entries().stream().map(e -> e.getAddress() + "/" + e.prefixLength).collect(Collectors.toList());
    }

    @Test
    public void excludedNetworkIsCutOutOfTheIncludedSpace() {
        RouteTable routes = new RouteTable();
        routes.add(new CidrAddress("0.0.0.0", 0), true);
        routes.add(new CidrAddress("10.0.0.0", 8), false);
        assertEquals(Arrays.asList("0.0.0.0/5", "8.0.0.0/7", "11.0.0.0/8", "12.0.0.0/6", "16.0.0.0/4",
                "32.0.0.0/3", "64.0.0.0/2", "128.0.0.0/1"), cidrs(routes));
    }

    /** What setupVpn hands on: everything but the private ranges and the server's own address. */
    @Test
    public void privateRangesAndAHostHoleLeaveExactlyTheRest() {
        RouteTable routes = new RouteTable();
        routes.add(new CidrAddress("0.0.0.0", 0), true);
        routes.add(new CidrAddress("10.0.0.0", 8), false);
        routes.add(new CidrAddress("192.168.0.0", 16), false);
        routes.add(new CidrAddress("172.16.0.0", 12), false);
        routes.add(new CidrAddress("203.0.113.7", 32), false);
        Vector<RouteTable.RouteEntry> entries = routes.entries();

        BigInteger next = BigInteger.ZERO;
        BigInteger covered = BigInteger.ZERO;
        for (RouteTable.RouteEntry entry : entries) {
            assertTrue(entry.getStart().compareTo(next) >= 0);
            next = entry.getEnd().add(BigInteger.ONE);
            covered = covered.add(next.subtract(entry.getStart()));
        }
        long expected = (1L << 32) - (1L << 24) - (1L << 16) - (1L << 20) - 1;
        assertEquals(BigInteger.valueOf(expected), covered);
        assertTrue(cidrs(routes).containsAll(Arrays.asList("203.0.113.6/32", "203.0.113.0/30", "203.0.113.128/25")));
        assertTrue(cidrs(routes).stream().noneMatch(c -> c.startsWith("10.") || c.startsWith("192.168.")));
    }

    /** setupVpn skips an entry that lies inside the disallowed range by these bounds. */
    @Test
    public void startAndEndBoundTheNetworkOfAnyAddressInIt() {
        RouteTable.RouteEntry multicast = new RouteTable.RouteEntry(new CidrAddress("224.1.2.3", 3), true);
        assertEquals(new BigInteger("e0000000", 16), multicast.getStart());
        assertEquals(new BigInteger("ffffffff", 16), multicast.getEnd());
        assertEquals("224.0.0.0", multicast.getAddress());
    }
}
