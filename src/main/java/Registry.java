import java.util.Enumeration;
import java.util.Hashtable;

class Registry extends u {

  public static final boolean FLAG_FIRST = false;

  public static final boolean FLAG_SECOND = true;

  public static final boolean FLAG_THIRD = false;

  public static final byte KIND_ONE = 1;
  public static final byte KIND_TWO = 2;

  private Hashtable items;
  private Hashtable listeners;

  protected Hashtable pending;
  protected Hashtable queued;
  protected Hashtable retired;

  private int count;
  private String label;
  
  protected Registry(String argId, String argLabel) {
    c(argId);
    label = new String(argLabel);

    init();
  }
  
  /**
   * If there is no space, the whole text is the id and label stays null. If e() returns null, no
   * id is set.
   */
  protected Registry(t argBase) {
    int len;
    b(argBase.d());

    String id = argBase.e();
    if (id != null) {
      // text before the first space is the label, the rest the id
      if ((len = id.indexOf(' ')) >= 0) {
        label = new String(id.substring(0, len));
        id = id.substring(len + 1);
      }
      c(id);
    }

    count = argBase.a();

    init();
  }

  private void init() {
    items = new Hashtable();
    listeners = new Hashtable();

    retired = new Hashtable();
    queued = new Hashtable();
    pending = new Hashtable();
  }

  protected Enumeration enumerateItems() {
    return items.elements();
  }

  protected int getCount() {
    return count;
  }
    
  protected void setCount(int argCount) {
    count = argCount;
  }

  protected String getLabel() {
    // With no label of its own, the value of super.d() is used.
    return label != null ? label : super.d();
  }
    
  protected void setLabel(String argLabel) {
    // A null label is ignored and the previous one kept.
    if (argLabel != null) {
      label = new String(argLabel);
    }
  }
  
  protected void addItem(v argItem) {
    putItem(argItem);
    // count rises even when putItem stores nothing, so it can differ from the number of items.
    count++;
  }

  protected void clear() {
    // clear() empties every table but lowers count by only one, never below zero.
    if (count > 0) {
      count--;
    }
    items.clear();
    listeners.clear();
    if (pending != null) {
      pending.clear();
    }
    if (queued != null) {
      queued.clear();
    }
    if (retired != null) {
      retired.clear();
    }
  }

  protected void putItem(v argItem) {
    try {
      synchronized (items) {
	// Presence is checked under h() while the entry is stored under g(). A null item, or a null
	// key or value rejected by Hashtable.put, is swallowed and nothing is stored.
	if (getItem(argItem.h()) == null) {
	  items.put(argItem.g(), argItem);
	}
      }
    }
    catch (NullPointerException npe) {
    }
  }

  protected v removeItem(int argId) {
    v item = null;

    synchronized (items) {
      item = (v)items.remove(new Integer(argId));
    }
    synchronized (listeners) {
      // Every listener is told about the id, even when no item was stored under it.
      Enumeration e = listeners.elements();
      while (e.hasMoreElements()) {
        ((x)e.nextElement()).c(new Integer(argId));
      }      
    }
    return item;
  }

  protected v getItem(int argId) {
    return (v)(items.get(new Integer(argId)));
  }

  protected v findByIndex(int argIndex) {
    v item = null;

    // This is a linear scan by a(), not by key. Indexes below 1 never match.
    if (argIndex < 1) return null;

    Enumeration e = enumerateItems();
    while (e.hasMoreElements()) {
      item = (v)e.nextElement();
      if (item.a() == argIndex) {
        return item;
      }
    }
    return null;
  }

  protected x getListener(int argId) {
    return (x)(listeners.get(new Integer(argId)));
  }

  protected x findListener(String name) {
    x listener = null;
    synchronized (listeners) {
      Enumeration e = listeners.elements();
      while (e.hasMoreElements()) {
        listener = (x)e.nextElement();
        // name must not be null.
        if (name.equals(listener.d())) {
          return listener;
        }
      }
    }
    return null;
  }
  
  protected void addListener(x argListener) {
    synchronized (listeners) {
      // An existing listener under the same key is replaced.
      listeners.put(argListener.g(), argListener);
    }
  }

  protected u findRetired(int argIndex) {
    return findIn(retired, argIndex);
  }
  
  protected u findPending(int argIndex) {
    return findIn(pending, argIndex);
  }
  
  protected u findQueued(int argIndex) {
    return findIn(queued, argIndex);
  }
    
  private u findIn(Hashtable table, int argIndex) {
    u op = null;

    // A null table or a non-positive index gives null. With several matches, the first in
    // Hashtable enumeration order wins.
    if (table == null || argIndex <= 0) { 
      return null;
    }
    
    Enumeration e = table.elements();
    while (e.hasMoreElements()) {
      op = (u)e.nextElement();
      if (op.a() == argIndex) {
        return op;
      }
    }
    return null;
  }

  protected u getPending(int id) {
    // This looks up directly by key, unlike findPending, which scans by a().
    return (u)(pending.get(new Integer(id)));
  }

  protected u getQueued(int id) {
    return (u)(queued.get(new Integer(id)));
  }

  protected u getRetired(int id) {
    return (u)(retired.get(new Integer(id)));
  }
}
