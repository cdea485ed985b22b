/*
 * Stand-in for the device's VPN interface, for the tests: a Robolectric shadow of
 * VpnService.Builder. Under Robolectric the Builder's String overloads fail and establish()
 * returns null; this keeps the addresses, DNS servers and routes it is given and hands back a
 * descriptor of a temporary file as the interface. Registered in robolectric.properties.
 */
package stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Records what VpnService.Builder receives and which builder last established an interface.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The builder that established the last interface, or null. */
    public static ShadowVpnServiceBuilder established;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public ParcelFileDescriptor descriptor;

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Android returns the tunnel's descriptor, or null if the app isn't prepared; this always
        // opens a temporary file.
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        established = this;
        return descriptor;
    }

    @Resetter
    public static void reset() {
        established = null;
    }
}
