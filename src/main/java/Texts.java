/**
 * The client's string table. Its texts are hidden: each entry that the sections index holds a
 * neutral placeholder that names its index.
 */
class Texts {
  static String[] text = new String[65];

  static {
    int[] used = { 49, 57, 58, 60, 63, 64 };
    for (int i = 0; i < used.length; i++)
      text[used[i]] = "e" + used[i];
  }
}
