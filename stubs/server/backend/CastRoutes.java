/*
 * Conference-room casting endpoints of the back-end stand-in (unnamed.CastApi): the cast SDK's
 * access key and id, the room tree (root, building prefix, building, floors, rooms, each room with
 * the number of devices bound to it) and binding a room device to a room. CastRoutes.of(server) is
 * the state: the tree and the devices bound so far (by serial number; binding again moves a device).
 * Each bound device stands in for a room screen too: it shows a PIN, which the cast SDK's service
 * (GET /cast/pin) turns into the device's control port on 127.0.0.1, where it takes HELLO <cast id>,
 * START and STOP lines and keeps whether it is being cast to.
 */
package backend;

import static backend.Routes.obj;
import static backend.Routes.success;

import backend.StandInServer.ApiError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class CastRoutes {
    static final int NO_ROOM = 10240001;
    static final int BAD_DEVICE = 10240002;
    static final int PIN_UNKNOWN = 40007;

    /** A node of the room tree; a node without children is a room. */
    public static final class Node {
        public final String id;
        public final String name;
        public final List<Node> next = new ArrayList<>();

        Node(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public Node add(String id, String name) {
            Node child = new Node(id, name);
            next.add(child);
            return child;
        }
    }

    /** A device bound to a room, with its PIN and control port. */
    public static final class Device {
        public final String sn;
        public final String mac;
        public final String name;
        public final String roomId;
        public final String pin = String.format("%06d", new java.util.Random().nextInt(1000000));
        public final String castId = UUID.randomUUID().toString();
        public volatile boolean casting;
        final java.net.ServerSocket control;

        Device(String sn, String mac, String name, String roomId) {
            this.sn = sn;
            this.mac = mac;
            this.name = name;
            this.roomId = roomId;
            try {
                control = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(this::serve, "room-device-" + sn);
            t.setDaemon(true);
            t.start();
        }

        private void serve() {
            while (!control.isClosed()) {
                try (java.net.Socket socket = control.accept();
                     java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), "UTF-8"));
                     java.io.PrintWriter out = new java.io.PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true)) {
                    String line = in.readLine();
                    if (line == null || !line.equals("HELLO " + castId)) {
                        out.println("REFUSED");
                        continue;
                    }
                    out.println("OK");
                    while ((line = in.readLine()) != null) {
                        casting = line.equals("START");
                        out.println("OK");
                    }
                } catch (java.io.IOException e) {
                    // closed, or the phone went away
                } finally {
                    casting = false;
                }
            }
        }

        void close() {
            try {
                control.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    public static final class Cast {
        public final String accessKey = UUID.randomUUID().toString();
        public final String accessId = UUID.randomUUID().toString().substring(0, 8);
        public final Node root = new Node("0", "root");
        /** Serial number -> device. */
        public final Map<String, Device> devices = Collections.synchronizedMap(new LinkedHashMap<>());

        Cast() {
            Node north = root.add("n", "North");
            Node b1 = north.add("n-b1", "B1");
            Node floor3 = b1.add("n-b1-3", "3F");
            floor3.add("r301", "301");
            floor3.add("r302", "302");
            b1.add("n-b1-10", "10F").add("r1001", "1001");
            root.add("s", "South").add("s-a", "A").add("s-a-1", "1F").add("r101", "101");
        }

        Node find(Node node, String id) {
            if (node.id.equals(id)) {
                return node;
            }
            for (Node child : node.next) {
                Node found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /** Binds a room device as the bind endpoint does (the room must be a leaf of the tree). */
        public Device bind(String sn, String mac, String name, String roomId) {
            Device device = new Device(sn, mac, name, roomId);
            Device old = devices.put(sn, device);
            if (old != null) {
                old.close();
            }
            return device;
        }

        /** Closes the devices' control ports. */
        public void close() {
            synchronized (devices) {
                devices.values().forEach(Device::close);
            }
        }

        int quantity(String roomId) {
            synchronized (devices) {
                return (int) devices.values().stream().filter(d -> d.roomId.equals(roomId)).count();
            }
        }

        Map<String, Object> json(Node node) {
            Map<String, Object> map = obj("id", node.id, "name", node.name);
            if (node.next.isEmpty()) {
                map.put("device_quantity", quantity(node.id));
            } else {
                List<Object> children = new ArrayList<>();
                for (Node child : node.next) {
                    children.add(json(child));
                }
                map.put("next", children);
            }
            return map;
        }
    }

    private static final Map<StandInServer, Cast> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private CastRoutes() {
    }

    public static Cast of(StandInServer server) {
        return STATES.computeIfAbsent(server, k -> new Cast());
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        Cast c = of(s);
        s.route("GET", "/api/cast/config", r -> {
            st.account(r);
            return obj("access_key", c.accessKey, "access_id", c.accessId);
        });
        s.route("GET", "/api/cast/room/tree", r -> {
            st.account(r);
            return c.json(c.root);
        });
        s.route("POST", "/api/cast/device/bind", r -> {
            st.account(r);
            Node room = r.str("room_id") == null ? null : c.find(c.root, r.str("room_id"));
            if (room == null || !room.next.isEmpty()) {
                throw new ApiError(NO_ROOM, "This room does not exist.");
            }
            String sn = r.str("device_sn");
            String mac = r.str("device_mac");
            String name = r.str("device_name");
            if (sn == null || sn.isEmpty() || mac == null || mac.isEmpty() || name == null || name.isEmpty()) {
                throw new ApiError(BAD_DEVICE, "The device code is incomplete.");
            }
            c.bind(sn, mac, name, room.id);
            return success();
        });
        s.route("GET", "/cast/pin", r -> {
            if (!c.accessId.equals(r.headers.getFirst("X-Cast-Access-Id"))) {
                throw new ApiError(40003, "Unknown access id.");
            }
            synchronized (c.devices) {
                for (Device d : c.devices.values()) {
                    if (d.pin.equals(r.query.get("pin"))) {
                        return obj("cast_id", d.castId, "name", d.name, "ip", "127.0.0.1", "port", d.control.getLocalPort());
                    }
                }
            }
            throw new ApiError(PIN_UNKNOWN, "No device has this PIN.");
        });
    }
}
