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
  NavigatorPanel panel;
  RoomListItem rooms;
  SceneListItem scene;
  ObjectListItem mine;
  ObjectInfoItem info;

  private Socket socket;
  private BufferedReader in;
  private PrintWriter out;

  private Vector roomList = new Vector(); // Room, in the server's order
  private Hashtable roomIds = new Hashtable(); // room id -> Room
  private Room curRoom;
  // The objects known, under their ids; its tables hold the scene's objects, mine and the entries
  // of the object info section above its detail line (the server sends none).
  private Registry curScene;
  private Hashtable answer = new Hashtable(); // the objects of the answer being read
  private int lastIndex; // the last index given to an object

  public void init() {
    String host = getParameter("host");
    int port = Integer.parseInt(getParameter("port"));
    int mode = Integer.parseInt(getParameter("mode"));
    curScene = new Registry(host + ":" + port, "scene");

    setLayout(new BorderLayout());
    add(panel = new NavigatorPanel(), BorderLayout.CENTER);
    rooms = new RoomListItem(panel, this, mode);
    scene = new SceneListItem(panel, this, mode);
    mine = new ObjectListItem(panel, this, mode);
    info = new ObjectInfoItem(panel, this);
    rooms.sceneSection = scene;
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
        final AnswerLine answerLine = new AnswerLine(line);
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
  Image getIcon(String pName) {
    return getImage(getCodeBase(), pName + ".gif");
  }

  Registry get_curScene() {
    return curScene;
  }

  Room get_curRoom() {
    return curRoom;
  }

  void requestSceneList() {
    send("ROOMS");
  }

  /** Asks for the objects of that scene; with no scene there is nothing to ask. */
  void requestSceneObjects(Registry pScene) {
    if (pScene != null)
      send("OBJECTS " + pScene.getId());
  }

  void requestMyObjects() {
    send("MINE");
  }

  /** Leaves the current room. */
  void onPeerClosedByMe() {
    send("LEAVE");
  }

  /** Enters that room. */
  void connect2Room(Room pRoom) {
    send("ENTER " + pRoom.getScene().getId());
  }

  Room findRoomByHandle(int pHandle) {
    for (int i = 0; i < roomList.size(); i++)
      if (((Room) roomList.elementAt(i)).getHandle() == pHandle)
        return (Room) roomList.elementAt(i);
    return null;
  }

  /** Shows the object in the object info section. */
  void showObjectInfo(CommunityObject pObject) {
    info.setVisible(true);
    info.expand();
    info.showObject(pObject);
  }

  private void send(String pLine) {
    if (out != null)
      out.println(pLine);
  }

  /** Takes in one line of the server's; the sections' hooks run when what they show changed. */
  void onAnswer(AnswerLine pLine) {
    String kind = pLine.getKind();
    if (kind.equals("ROOM") || kind.equals("IN") || kind.equals("OUT")) {
      Room room = (Room) roomIds.get(pLine.getId());
      if (room == null) {
        room = new Room(new Registry(pLine));
        roomIds.put(pLine.getId(), room);
        roomList.addElement(room);
      }
      room.getScene().setCount(pLine.getNumber());
      if (kind.equals("IN")) {
        curRoom = room;
        // A new room, a new scene: its objects are asked for anew.
        curScene.retired.clear();
        scene.onCheckObjects();
      }
      else if (kind.equals("OUT"))
        curRoom = null;
    }
    else if (kind.equals("OBJ")) {
      int id = Integer.parseInt(pLine.getId());
      CommunityObject object = curScene.getItem(id);
      if (object == null)
        curScene.putItem(object = new CommunityObject(id, ++lastIndex, pLine.getName()));
      else
        object.setName(pLine.getName());
      answer.put(object.getKey(), object);
    }
    else if (kind.equals("END")) {
      if (pLine.getId().equals("ROOMS"))
        rooms.fill(roomList.elements());
      else if (pLine.getId().equals("MINE")) {
        if (take(curScene.queued))
          mine.onCheckObjects();
      }
      else if (take(curScene.retired))
        scene.onCheckObjects();
    }
    else if (kind.equals("UPD")) {
      CommunityObject object = curScene.getItem(Integer.parseInt(pLine.getId()));
      if (object != null) {
        object.setName(pLine.getName());
        // The info section wrote its detail line under the number after its other entries.
        info.objectChanged(curScene.pending.size(), object);
        if (curScene.retired.contains(object))
          scene.onCheckObjects();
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
