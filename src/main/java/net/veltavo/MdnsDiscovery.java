package net.veltavo;

import app.ui.DeviceListener;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import dnsmessage.DnsMessage;

import dnsrecord.ARecordData;
import dnsrecord.DnsRecord;
import dnsrecord.InetAddressData;
import dnsrecord.RecordData;
import dnsrecord.RecordType;
import dnsrecord.TxtData;

/**
 * Device Scanner
 */
public abstract class MdnsDiscovery {

    /**
     * mDNS PTR query for _axis-video._tcp.local
     */
    public static final byte[] queryPacket;

    public static ConcurrentLinkedQueue seenServices;

    public static DatagramSocket socket;

    public static boolean running;

    static {
        // The header gives one question and no records; the name follows as length-prefixed
        // labels, then type 12 (PTR) and class 1 with the top bit set.
        queryPacket = new byte[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0xb /* 11 */, '_', 'a', 'x', 'i', 's', '-', 'v', 'i', 'd', 'e', 'o', 0x4 /* 4 */
                , '_', 't', 'c', 'p', 0x5 /* 5 */
                , 'l', 'o', 'c', 'a', 'l', 0x0, 0x0, 0xc /* 12 */, (byte) 0x80, 0x1};

        // Created lazily by openSocket on the first scan and reused afterwards.
        socket = null;

        // Guards startDiscovery against overlapping scans; it is not synchronized, so two threads
        // checking at once can both pass.
        running = false;
    }

    /**
     * Helper function to parse the text of a TXT record
     *
     * @param record record to inspect; only TXT records are parsed
     * @param out    required hashmap to fill with the "key=value" pairs of the TXT text, split at '/'
     */
    public static void parseTxtRecord(DnsRecord record, HashMap out) {
        if (record.type == RecordType.TXT) {
            RecordData data = record.payload;
            if (data != null) {
                if (data instanceof TxtData) {
                    String res = ((TxtData) data).getText();
                    // Pairs are split at '/', so a value containing '/' is cut off there.
                    String[] arrstring = res.split("/");
                    int n = arrstring.length;
                    int n2 = 0;
                    while (n2 < n) {
                        String pair = arrstring[n2];
                        // The limit of 2 keeps any further '=' inside the value; entries without
                        // '=' are skipped.
                        String[] keyValue = pair.trim().split("=", 2);
                        if (keyValue.length > 1) {
                            // A key seen again overwrites the earlier value.
                            out.put(keyValue[0], keyValue[1]);
                        }
                        ++n2;
                    }
                }
            }
        }
    }

    /**
     * Entry point to search for devices by sending an mDNS query twice to port 5353 of the local wifi network
     * and collecting the responses for at least three seconds. The call blocks, so it should be run in a
     * separate thread.
     *
     * @param context required android app Context for getting the WifiManager
     * @param l       optional callback to indicate each discovered device
     */
    public static void startDiscovery(Context context, DeviceListener l) throws IllegalAccessException, UnknownHostException {
        InetAddress mdnsBroadcast;
        long nowTime;
        long mustEndAt;
        WifiManager.MulticastLock lock;

        // Only one scan may run at a time because the socket and seenServices are shared statics.
        if (running) {
            throw new IllegalAccessException("UDP Broadcast cannot be launched multiple times simultaneously");
        }

        running = true;
        // Reset on every scan, so a device is reported at most once per scan.
        seenServices = new ConcurrentLinkedQueue();

        mdnsBroadcast = InetAddress.getByName("224.0.0.251");
        nowTime = System.currentTimeMillis();
        // The default deadline is three seconds after the call starts.
        mustEndAt = nowTime + TimeUnit.SECONDS.toMillis(3L);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //Hold a multicast lock while the queries are sent
        lock = null;
        try {
            openSocket();
            lock = wifiManager.createMulticastLock("de.example.aval");
            lock.setReferenceCounted(true);
            // The lock is held only while the two queries are sent, not while responses are read.
            lock.acquire();
            for (int i = 0; i < 2; ++i) {
                try {
                    // A failed send is logged, and the second attempt still runs.
                    socket.send(new DatagramPacket(queryPacket, queryPacket.length, new InetSocketAddress(mdnsBroadcast, 5353)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException ex) {
                    // The interrupt flag is restored rather than swallowed, and sending goes on.
                    Thread.currentThread().interrupt();
                }
            }
            lock.release();
            //Already released; the finally block must not release it again
            lock = null;
            DatagramPacket dgram = new DatagramPacket(new byte[65536], 65536);
            // This guarantees at least one second of listening after the sends, even if setup took
            // past the three-second mark.
            mustEndAt = Math.max(mustEndAt, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(1L));
            while (System.currentTimeMillis() < mustEndAt) {
                try {
                    // The 500 ms socket timeout makes receive return regularly, so the deadline is
                    // checked about twice a second.
                    socket.receive(dgram);
                    StringBuilder macs = new StringBuilder();
                    byte[] buffer = dgram.getData();
                    // The whole 64 KB buffer is parsed, not just the received length.
                    DnsMessage message = new DnsMessage(buffer);
                    HashMap notes = new HashMap();
                    InetAddress addr = null;
                    //Search the answer records for an address
                    for (Object answer : message.answers) {
                        if ((addr = MdnsDiscovery.resolveAddress((DnsRecord) answer)) != null) {
                            break;
                        }
                    }
                    //Additional records give an address if still missing, and the TXT notes
                    for (DnsRecord record : (ArrayList<DnsRecord>) message.additional) {
                        if (addr == null) {
                            addr = resolveAddress(record);
                        }
                        parseTxtRecord(record, notes);
                    }

                    // Without an A record, the sender's address is used.
                    if (addr == null) {
                        addr = dgram.getAddress();
                    }

                    int iS = dgram.getOffset();
                    int iMax = dgram.getLength();
                    // Each byte becomes one char, so the packet can be searched as text for the
                    // MAC prefixes below.
                    for (int i = 0; i < iMax; i++, iS++) {
                        char c = (char) buffer[iS];
                        macs.append(c);
                    }

                    String record = macs.toString();
                    // Prefixes are tried in this order and the first one found wins.
                    int macLoc = record.indexOf("00408C");
                    if (macLoc < 0) {
                        macLoc = record.indexOf("ACCC8E");
                    }
                    if (macLoc < 0) {
                        macLoc = record.indexOf("020003");
                    }
                    if (macLoc < 0) {
                        macLoc = record.indexOf("A81211");
                    }
                    if (macLoc < 0) {
                        macLoc = record.indexOf("1CCAE3");
                    }
                    if (macLoc < 0) {
                        macLoc = record.indexOf("F81CE5");
                    }
                    if (macLoc < 0) {
                        macLoc = record.indexOf("58D8A7");
                    }
                    if (macLoc >= 0) {
                        // Twelve characters are taken from the prefix; a match closer than 12
                        // chars to the end throws StringIndexOutOfBoundsException, which the outer
                        // catch turns into the end of the scan.
                        String mac = record.substring(macLoc, macLoc + 12);
                        // With no listener, nothing is recorded or reported.
                        if (l != null && !seenServices.contains(mac)) {
                            seenServices.add(mac);
                            l.onAddressResolved(mac, addr, notes, false);
                        }
                    }
                } catch (IOException ex) {
                    //Receive timeouts and read errors are ignored; the loop runs until the deadline
                }
            }
        } catch (Exception e) {
            //Any other failure ends the scan without an error
        } finally {
            // Reset on every exit path so a later scan can start.
            running = false;
            if (lock != null) {
                lock.release();
            }
        }
    }


    /**
     * Helper utility to extract the ipv4 address of an A record, or null for any other record
     */
    public static InetAddress resolveAddress(DnsRecord record) {
        if (record.type == RecordType.A) {
            RecordData data = record.payload;
            if (data != null) {
                if (data instanceof ARecordData) {
                    InetAddressData address = (ARecordData) data;
                    InetAddress resolved = address.inetAddress;
                    if (resolved == null) {
                        try {
                            // The address is built once from the raw bytes and cached on the
                            // record for later calls.
                            resolved = InetAddress.getByAddress(address.ip);
                        } catch (UnknownHostException e) {
                            throw new IllegalStateException(e);
                        }
                        address.inetAddress = resolved;
                    }
                    if (resolved != null) {
                        return resolved;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Instantiates UDP socket on any available port to be used for multicast search,
     * or reconfigures the existing one
     */
    public static void openSocket() {
        try {
            if (socket != null) {
                socket.setBroadcast(true);
                // Only an existing socket gets address reuse; a new socket keeps its default.
                socket.setReuseAddress(true);
                socket.setSoTimeout(500);
            } else {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                socket.setSoTimeout(500);
            }
        } catch (Exception ex) {
            // Any socket failure is rethrown here; startDiscovery catches it and ends the scan.
            throw new IllegalStateException("auto discovery ports in use");
        }
    }
}
