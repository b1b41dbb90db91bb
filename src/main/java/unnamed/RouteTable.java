package unnamed;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/** Networks that are included in or excluded from the VPN's routes. */
public final class RouteTable {

    private final Vector<RouteEntry> included = new Vector<RouteEntry>();
    private final Vector<RouteEntry> excluded = new Vector<RouteEntry>();

    public void add(CidrAddress network, boolean include) {
        (include ? included : excluded).add(new RouteEntry(network, include));
    }

    /** The included space minus the excluded networks, as non-overlapping networks in address order. */
    public Vector<RouteEntry> entries() {
        Vector<RouteEntry> routes = new Vector<RouteEntry>(included);
        for (RouteEntry hole : excluded) {
            Vector<RouteEntry> left = new Vector<RouteEntry>();
            for (RouteEntry route : routes) {
                route.subtract(hole, left);
            }
            routes = left;
        }
        routes.sort(Comparator.comparing(RouteEntry::getStart));
        return routes;
    }

    /** One network; whether it is included is kept by the table that holds it. */
    public static final class RouteEntry {

        public final int prefixLength;
        private final int bits;
        private final BigInteger start;

        public RouteEntry(CidrAddress network, boolean included) {
            this(new BigInteger(1, network.address), network.prefixLength, network.address.length * 8);
        }

        private RouteEntry(BigInteger address, int prefixLength, int bits) {
            this.prefixLength = prefixLength;
            this.bits = bits;
            this.start = address.shiftRight(bits - prefixLength).shiftLeft(bits - prefixLength);
        }

        public BigInteger getStart() {
            return start;
        }

        public BigInteger getEnd() {
            return start.add(BigInteger.ONE.shiftLeft(bits - prefixLength)).subtract(BigInteger.ONE);
        }

        public String getAddress() {
            byte[] raw = new byte[bits / 8];
            byte[] value = start.toByteArray();
            for (int i = 1; i <= raw.length && i <= value.length; i++) {
                raw[raw.length - i] = value[value.length - i];
            }
            try {
                return InetAddress.getByAddress(raw).getHostAddress();
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Adds to {@code out} the parts of this network that lie outside {@code hole}. */
        void subtract(RouteEntry hole, List<RouteEntry> out) {
            if (hole.getEnd().compareTo(start) < 0 || hole.start.compareTo(getEnd()) > 0) {
                out.add(this);
            } else if (hole.prefixLength > prefixLength) {
                BigInteger half = BigInteger.ONE.shiftLeft(bits - prefixLength - 1);
                new RouteEntry(start, prefixLength + 1, bits).subtract(hole, out);
                new RouteEntry(start.add(half), prefixLength + 1, bits).subtract(hole, out);
            }
        }
    }
}
