/*
 * Stand-in for the community (game) server that the navigator client BXApplet talks to; it is not
 * the real server. A TCP server on the loopback address that reads a world file and answers the
 * client in plain text lines. Each connected client is one more user of the room it is in.
 *
 * Start: java -cp target/classes CommunityServer 4711 examples/community.world
 *
 * World file, one entry a line ('#' starts a comment):
 *   room <id> <name>      a room; the user and object lines after it belong to it
 *   user <name>           somebody in that room
 *   object <id> <name>    an object in that room
 *   me <room id>          the room each client starts in
 *   mine <id> <name>      an object of the client's user
 * Client to server: ROOMS | LEAVE | ENTER <room id> | OBJECTS <room id> | MINE
 *                   | SET <object id> <name> (renames an object)
 * Server to client: ROOM <id> <users> <name> for each room, then END ROOMS (also to every client
 *                   whenever a count changes); IN / OUT <id> <users> <name> (the client entered /
 *                   left that room); OBJ <id> <room id, 0 for mine> <name> for each object, then
 *                   END OBJECTS <room id> or END MINE; UPD <id> <room id> <name> to every client
 *                   when an object is renamed.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class CommunityServer {
  private Vector rooms = new Vector();
  private Vector mine = new Vector();
  private Vector clients = new Vector();
  private Room start;

  static class Room {
    String id, name;
    int users;
    Vector objects = new Vector();

    Room(String id, String name) {
      this.id = id;
      this.name = name;
    }

    public String toString() {
      return id + " " + users + " " + name;
    }
  }

  static class Thing {
    String id, name;
    Room room;

    Thing(String id, String name, Room room) {
      this.id = id;
      this.name = name;
      this.room = room;
    }

    public String toString() {
      return id + " " + (room == null ? "0" : room.id) + " " + name;
    }
  }

  public static void main(String[] args) throws IOException {
    CommunityServer server = new CommunityServer(new File(args[1]));
    ServerSocket socket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
    System.out.println("community server stand-in on " + socket.getLocalSocketAddress());
    server.serve(socket);
  }

  public CommunityServer(File world) throws IOException {
    BufferedReader in = new BufferedReader(new FileReader(world));
    Room room = null;
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (line.length() == 0 || line.startsWith("#"))
        continue;
      String[] w = line.split("\\s+", 3);
      if (w[0].equals("room"))
        rooms.addElement(room = new Room(w[1], w[2]));
      else if (w[0].equals("user"))
        room.users++;
      else if (w[0].equals("object"))
        room.objects.addElement(new Thing(w[1], w[2], room));
      else if (w[0].equals("me"))
        start = room(w[1]);
      else if (w[0].equals("mine"))
        mine.addElement(new Thing(w[1], w[2], null));
    }
    in.close();
  }

  /** Accepts clients for ever, each on a thread of its own. */
  public void serve(ServerSocket socket) throws IOException {
    while (true) {
      Thread thread = new Thread(new Client(socket.accept()));
      thread.setDaemon(true);
      thread.start();
    }
  }

  private Room room(String id) {
    for (int i = 0; i < rooms.size(); i++)
      if (((Room) rooms.elementAt(i)).id.equals(id))
        return (Room) rooms.elementAt(i);
    return null;
  }

  private Thing thing(String id) {
    Vector all = new Vector(mine);
    for (int i = 0; i < rooms.size(); i++)
      all.addAll(((Room) rooms.elementAt(i)).objects);
    for (int i = 0; i < all.size(); i++)
      if (((Thing) all.elementAt(i)).id.equals(id))
        return (Thing) all.elementAt(i);
    return null;
  }

  private void sendRooms(PrintWriter out) {
    for (int i = 0; i < rooms.size(); i++)
      out.println("ROOM " + rooms.elementAt(i));
    out.println("END ROOMS");
  }

  private void roomsToAll() {
    for (int i = 0; i < clients.size(); i++)
      sendRooms(((Client) clients.elementAt(i)).out);
  }

  private void leave(Client c) {
    if (c.room != null) {
      c.room.users--;
      c.out.println("OUT " + c.room);
      c.room = null;
    }
  }

  private void enter(Client c, Room r) {
    leave(c);
    r.users++;
    c.room = r;
    c.out.println("IN " + r);
  }

  synchronized void connected(Client c) {
    clients.addElement(c);
    if (start != null)
      enter(c, start);
    roomsToAll();
  }

  synchronized void closed(Client c) {
    clients.removeElement(c);
    if (c.room != null)
      c.room.users--;
    roomsToAll();
  }

  synchronized void answer(Client c, String line) {
    String[] w = line.trim().split(" ", 3);
    if (w[0].equals("ROOMS"))
      sendRooms(c.out);
    else if (w[0].equals("LEAVE")) {
      leave(c);
      roomsToAll();
    }
    else if (w[0].equals("ENTER") && room(w[1]) != null) {
      enter(c, room(w[1]));
      roomsToAll();
    }
    else if (w[0].equals("OBJECTS")) {
      Room r = room(w[1]);
      for (int i = 0; r != null && i < r.objects.size(); i++)
        c.out.println("OBJ " + r.objects.elementAt(i));
      c.out.println("END OBJECTS " + w[1]);
    }
    else if (w[0].equals("MINE")) {
      for (int i = 0; i < mine.size(); i++)
        c.out.println("OBJ " + mine.elementAt(i));
      c.out.println("END MINE");
    }
    else if (w[0].equals("SET") && thing(w[1]) != null) {
      Thing t = thing(w[1]);
      t.name = w[2];
      for (int i = 0; i < clients.size(); i++)
        ((Client) clients.elementAt(i)).out.println("UPD " + t);
    }
    else
      System.out.println("community server stand-in: not understood: " + line);
  }

  class Client implements Runnable {
    Socket socket;
    PrintWriter out;
    Room room;

    Client(Socket socket) {
      this.socket = socket;
    }

    public void run() {
      try {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
        connected(this);
        String line;
        while ((line = in.readLine()) != null)
          answer(this, line);
      }
      catch (IOException | RuntimeException e) {
        System.out.println("community server stand-in: " + e);
      }
      closed(this);
      try {
        socket.close();
      }
      catch (IOException e) {
      }
    }
  }
}
