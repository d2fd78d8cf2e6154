import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The community client: a navigator with four sections, the room list, the objects of the
 * current room's scene, my objects and the object info. Parameters: host and port of the
 * community server, and mode (bits 2, 4 and 8 hide sections, as the sections' constructors say).
 *
 * It talks to the server in plain text lines. To the server: ROOMS, LEAVE, ENTER room,
 * OBJECTS room, MINE. From the server: ROOM id users name (one a room) and END ROOMS; IN and OUT
 * with a room (the user entered or left it); OBJ id room name, ended by END OBJECTS room or
 * END MINE; UPD id room name (an object changed).
 */
public class BXApplet extends Applet implements Runnable {
  p panel;
  RoomListItem rooms;
  SceneListItem scene;
  ObjectListItem mine;
  ObjectInfoItem info;

  private Socket socket;
  private BufferedReader in;
  private PrintWriter out;

  private Vector roomList = new Vector(); // y, in the server's order
  private Hashtable roomIds = new Hashtable(); // room id -> y
  private y curRoom;
  // The objects known, under their ids; retired: the scene's objects, queued: mine,
  // pending: entries of the object info section above its detail line (the server sends none).
  private Registry curScene;
  private Hashtable answer = new Hashtable(); // the objects of the answer being read
  private int lastIndex; // the last index given to an object

  public void init() {
    String host = getParameter("host");
    int port = Integer.parseInt(getParameter("port"));
    int mode = Integer.parseInt(getParameter("mode"));
    curScene = new Registry(host + ":" + port, "scene");

    setLayout(new BorderLayout());
    add(panel = new p(), BorderLayout.CENTER);
    rooms = new RoomListItem(panel, this, mode);
    scene = new SceneListItem(panel, this, mode);
    mine = new ObjectListItem(panel, this, mode);
    info = new ObjectInfoItem(panel, this);
    rooms.e = scene;
    validate();

    try {
      socket = new Socket(host, port);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
      out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
      Thread reader = new Thread(this);
      reader.setDaemon(true);
      reader.start();
    }
    catch (IOException ex) {
      showStatus("no community server at " + host + ":" + port + ": " + ex.getMessage());
    }
  }

  public void destroy() {
    try {
      if (socket != null)
        socket.close();
    }
    catch (IOException ex) {
    }
  }

  /** Reads the server's lines; each is handled on the AWT event thread. */
  public void run() {
    try {
      String line;
      while ((line = in.readLine()) != null) {
        final t answerLine = new t(line);
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            onAnswer(answerLine);
          }
        });
      }
    }
    catch (IOException ex) {
    }
  }

  /** The icon of that name, loaded from the code base. */
  Image a(String pName) {
    return getImage(getCodeBase(), pName + ".gif");
  }

  Registry get_curScene() {
    return curScene;
  }

  y get_curRoom() {
    return curRoom;
  }

  void requestSceneList() {
    send("ROOMS");
  }

  /** Asks for the objects of that scene; with no scene there is nothing to ask. */
  void requestSceneObjects(Registry pScene) {
    if (pScene != null)
      send("OBJECTS " + pScene.c());
  }

  void requestMyObjects() {
    send("MINE");
  }

  /** Leaves the current room. */
  void onPeerClosedByMe() {
    send("LEAVE");
  }

  /** Enters that room. */
  void connect2Room(y pRoom) {
    send("ENTER " + pRoom.k().c());
  }

  y findRoomByHandle(int pHandle) {
    for (int i = 0; i < roomList.size(); i++)
      if (((y) roomList.elementAt(i)).a() == pHandle)
        return (y) roomList.elementAt(i);
    return null;
  }

  /** Shows the object in the object info section. */
  void showObjectInfo(v pObject) {
    info.setVisible(true);
    info.c();
    info.a(pObject);
  }

  private void send(String pLine) {
    if (out != null)
      out.println(pLine);
  }

  /** Takes in one line of the server's; the sections' hooks run when what they show changed. */
  void onAnswer(t pLine) {
    String kind = pLine.b();
    if (kind.equals("ROOM") || kind.equals("IN") || kind.equals("OUT")) {
      y room = (y) roomIds.get(pLine.c());
      if (room == null) {
        room = new y(new Registry(pLine));
        roomIds.put(pLine.c(), room);
        roomList.addElement(room);
      }
      room.k().setCount(pLine.a());
      if (kind.equals("IN")) {
        curRoom = room;
        // A new room, a new scene: its objects are asked for anew.
        curScene.retired.clear();
        scene.d();
      }
      else if (kind.equals("OUT"))
        curRoom = null;
    }
    else if (kind.equals("OBJ")) {
      int id = Integer.parseInt(pLine.c());
      v object = curScene.getItem(id);
      if (object == null)
        curScene.putItem(object = new v(id, ++lastIndex, pLine.d()));
      else
        object.b(pLine.d());
      answer.put(object.g(), object);
    }
    else if (kind.equals("END")) {
      if (pLine.c().equals("ROOMS"))
        rooms.a(roomList.elements());
      else if (pLine.c().equals("MINE")) {
        if (take(curScene.queued))
          mine.onCheckObjects();
      }
      else if (take(curScene.retired))
        scene.d();
    }
    else if (kind.equals("UPD")) {
      v object = curScene.getItem(Integer.parseInt(pLine.c()));
      if (object != null) {
        object.b(pLine.d());
        // The info section wrote its detail line under the number after the pending entries.
        info.a(curScene.pending.size(), object);
        if (curScene.retired.contains(object))
          scene.d();
        if (curScene.queued.contains(object))
          mine.onCheckObjects();
      }
    }
  }

  /** Puts the answer's objects into the table; tells whether that changed it. */
  private boolean take(Hashtable pTable) {
    boolean changed = !pTable.equals(answer);
    pTable.clear();
    pTable.putAll(answer);
    answer.clear();
    return changed;
  }
}
