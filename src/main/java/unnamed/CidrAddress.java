package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** An IP network: an address and the length of its network prefix. */
public final class CidrAddress {

    public final byte[] address;
    public final int prefixLength;

    public CidrAddress(String address, int prefixLength) {
        try {
            this.address = InetAddress.getByName(address).getAddress();
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(address, e);
        }
        this.prefixLength = prefixLength;
    }
}
