import java.util.Enumeration;
import java.util.Hashtable;

class Registry extends Entry {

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
    setId(argId);
    label = new String(argLabel);

    init();
  }
  
  /**
   * If there is no space, the whole text is the id and label stays null. If getHead() returns
   * null, no id is set.
   */
  protected Registry(AnswerLine argBase) {
    int len;
    setName(argBase.getName());

    String id = argBase.getHead();
    if (id != null) {
      // text before the first space is the label, the rest the id
      if ((len = id.indexOf(' ')) >= 0) {
        label = new String(id.substring(0, len));
        id = id.substring(len + 1);
      }
      setId(id);
    }

    count = argBase.getNumber();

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
    // With no label of its own, the value of super.getName() is used.
    return label != null ? label : super.getName();
  }
    
  protected void setLabel(String argLabel) {
    // A null label is ignored and the previous one kept.
    if (argLabel != null) {
      label = new String(argLabel);
    }
  }
  
  protected void addItem(CommunityObject argItem) {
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

  protected void putItem(CommunityObject argItem) {
    try {
      synchronized (items) {
	// Presence is checked under getObjectId() while the entry is stored under getKey(). A null
	// item, or a null key or value rejected by Hashtable.put, is swallowed and nothing is stored.
	if (getItem(argItem.getObjectId()) == null) {
	  items.put(argItem.getKey(), argItem);
	}
      }
    }
    catch (NullPointerException npe) {
    }
  }

  protected CommunityObject removeItem(int argId) {
    CommunityObject item = null;

    synchronized (items) {
      item = (CommunityObject)items.remove(new Integer(argId));
    }
    synchronized (listeners) {
      // Every listener is told about the id, even when no item was stored under it.
      Enumeration e = listeners.elements();
      while (e.hasMoreElements()) {
        ((RegistryListener)e.nextElement()).itemRemoved(new Integer(argId));
      }      
    }
    return item;
  }

  protected CommunityObject getItem(int argId) {
    return (CommunityObject)(items.get(new Integer(argId)));
  }

  protected CommunityObject findByIndex(int argIndex) {
    CommunityObject item = null;

    // This is a linear scan by getIndex(), not by key. Indexes below 1 never match.
    if (argIndex < 1) return null;

    Enumeration e = enumerateItems();
    while (e.hasMoreElements()) {
      item = (CommunityObject)e.nextElement();
      if (item.getIndex() == argIndex) {
        return item;
      }
    }
    return null;
  }

  protected RegistryListener getListener(int argId) {
    return (RegistryListener)(listeners.get(new Integer(argId)));
  }

  protected RegistryListener findListener(String name) {
    RegistryListener listener = null;
    synchronized (listeners) {
      Enumeration e = listeners.elements();
      while (e.hasMoreElements()) {
        listener = (RegistryListener)e.nextElement();
        // name must not be null.
        if (name.equals(listener.getName())) {
          return listener;
        }
      }
    }
    return null;
  }
  
  protected void addListener(RegistryListener argListener) {
    synchronized (listeners) {
      // An existing listener under the same key is replaced.
      listeners.put(argListener.getKey(), argListener);
    }
  }

  protected Entry findRetired(int argIndex) {
    return findIn(retired, argIndex);
  }
  
  protected Entry findPending(int argIndex) {
    return findIn(pending, argIndex);
  }
  
  protected Entry findQueued(int argIndex) {
    return findIn(queued, argIndex);
  }
    
  private Entry findIn(Hashtable table, int argIndex) {
    Entry entry = null;

    // A null table or a non-positive index gives null. With several matches, the first in
    // Hashtable enumeration order wins.
    if (table == null || argIndex <= 0) { 
      return null;
    }
    
    Enumeration e = table.elements();
    while (e.hasMoreElements()) {
      entry = (Entry)e.nextElement();
      if (entry.getIndex() == argIndex) {
        return entry;
      }
    }
    return null;
  }

  protected Entry getPending(int id) {
    // This looks up directly by key, unlike findPending, which scans by getIndex().
    return (Entry)(pending.get(new Integer(id)));
  }

  protected Entry getQueued(int id) {
    return (Entry)(queued.get(new Integer(id)));
  }

  protected Entry getRetired(int id) {
    return (Entry)(retired.get(new Integer(id)));
  }
}
