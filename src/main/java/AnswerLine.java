import java.util.StringTokenizer;

/**
 * One line of the server's answer: "kind id number name...", e.g. "ROOM 3 2 Blue hall".
 */
class AnswerLine {
  private String kind;
  private String id;
  private int number;
  private String name = "";

  AnswerLine(String pLine) {
    StringTokenizer words = new StringTokenizer(pLine, " ");
    if (words.hasMoreTokens())
      kind = words.nextToken();
    if (words.hasMoreTokens())
      id = words.nextToken();
    if (words.hasMoreTokens())
      number = Integer.parseInt(words.nextToken());
    if (words.hasMoreTokens())
      name = words.nextToken("").trim();
  }

  /** The kind of the line: ROOM, IN, OUT, OBJ, UPD or END. */
  String getKind() {
    return kind;
  }

  /** The id (after END: what ends). */
  String getId() {
    return id;
  }

  /** The head of the line, "kind id"; a line of one word gives that word, an empty line null. */
  String getHead() {
    return id == null ? kind : kind + " " + id;
  }

  /** The number: a room's user count, an object's room id. */
  int getNumber() {
    return number;
  }

  /** The name: the rest of the line. */
  String getName() {
    return name;
  }
}
