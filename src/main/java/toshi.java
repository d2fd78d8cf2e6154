/*
 * Drives an interactive 3D product scene that is drawn by a separate X3D browser applet on the
 * same page. It turns that scene's sensor and timer events into chained animations, camera changes
 * and info pages opened in a browser frame. A background thread polls every 300 ms until it finds
 * the applet named "browser" and registers this object as its observer. When the browser reports
 * code 3, getVrmlNodes looks up named nodes and their fields, and addEventObservers then attaches
 * an integer tag to each watched field. Later changes arrive in onEvent with code 4 and that tag,
 * and each case writes start times, switch choices or enable flags back into the scene, often
 * starting a timer whose end comes back as another tagged event.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Event;
import java.net.MalformedURLException;
import java.net.URL;

import x3d.Browser;
import x3d.EventObserver;
import x3d.Field;
import x3d.Node;
import x3d.X3DException;

/**
 * The applet plays three roles at once: observer of browser events, observer of field changes, and
 * Runnable for its own polling thread. Every node and field reference is package-private instance
 * state, filled in after the scene loads and then shared by all the event cases, menu helpers and
 * camera helpers below.
 */
public class toshi extends Applet implements EventObserver, Runnable {

    /**
     * Polling thread made by start. A null value means no poller is running, which is what lets
     * start create a fresh one after stop has cleared it.
     */
    Thread interfaceThread;
    /**
     * X3D browser applet found through the applet context. It stays null until initX3D succeeds,
     * and run keeps calling initX3D every 300 ms for as long as it is null.
     */
    Browser browser;

    /**
     * Last URL built by showInfo. It is set to null when the string cannot be parsed, so that
     * nothing is shown for a bad value.
     */
    URL infoUrl;
    /**
     * Context captured once in init and used by showInfo to open documents.
     */
    AppletContext appletContext;

    /**
     * Frame name passed to showDocument for every info page. It comes from the targetFrame applet
     * parameter and is null when that parameter is absent.
     */
    String targetFrame;
    /**
     * Page addresses read from the applet parameters of the same names. Each one is handed to
     * showInfo when the matching part of the scene or the menu is touched.
     */
    String ir_info, undock_info, open_info, cd_info, display_info, 
                station_info, laptop_info, power_info;

    // VRML Scene Nodes

    Node cdOutTimer, cdInTimer, cdWaitTimer, cdSwitch, cdShadowSwitch, 
            undockTouch, redockTouch, touchSwitch, undockTimer, redockTimer, 
            irTouch, handyTimer, handyBackTimer, irSwitch, handySwitch, 
            irTimer, laptopOpenTimer, laptopCloseTimer, laptopOpenTouch, 
            undockTouch2, powerResetTouch, displaySwitch, root,
            mainWaitTimer, constantTurnTimer, cdTimer, handyShadowSwitch,
            openTouch2, laptopTouch, displayTouch, moveBackTimer,
            moveBackInterpol, secureTimer, menuSwitch, viewTouch, m_topTouch,
            m_leftTouch, m_rightTouch, m_frontTouch, m_backTouch, m_topSwitch,
            m_leftSwitch, m_rightSwitch, m_frontSwitch, m_backSwitch,
            frameScaleTimer, frameSwitch, menuFadeTimer, viewSwitch,
            m_openTouch, m_openSwitch, m_onTouch, m_onSwitch,
            m_dockTouch, m_dockSwitch, m_cdTouch, m_cdSwitch,
            m_irTouch, m_irSwitch, camera[], world[];

    // Node Fields

    Field cdOutTimer_start, cdOutTimer_active, cdInTimer_start,
          cdInTimer_active, cdWaitTimer_start, cdWaitTimer_active,
          cdSwitch_choice, cdShadowSwitch_choice, undockEnable, 
          redockEnable, undockTouchTime, redockTouchTime, 
          undockActive, redockActive, undockTimerStart,
          redockTimerStart, undockTimerActive, redockTimerActive, 
          irTouchActive, handyTimerStart, handyTimerActive, irSwitchChoice,
          handySwitchChoice, irTouchTime, irTimerStart, irTimerStop,
          irTimerEnabled, irTimerLoop, irTimerCycle, handyBackTimerStart,
          handyBackTimerActive, laptopOpenTimerActive, laptopOpenTimerStart,
          laptopCloseTimerActive, laptopCloseTimerStart, laptopOpenTouchEnable,
          undockTouch2Time, powerResetTouchTime, displaySwitchChoice,
          rootRotation, mainWaitTimerStart, mainWaitTimerStop,
          mainWaitTimerActive, constantTurnTimerStart, constantTurnTimerStop,
          constantTurnTimerLoop, cdTimerStart, cdTimerActive,
          handyShadowSwitchChoice, openTouch2Time, laptopTouchTime,
          displayTouchTime, moveBackKeyValues, moveBackTimerStart, 
          frameScaleTimerStart, frameScaleTimerActive, frameSwitchChoice,
          menuFadeTimerStart, menuFadeTimerActive, secureTimerStart,
          secureTimerActive, menuSwitchChoice, viewTouchTime, viewTouchOver,
          viewSwitchChoice, m_topTouchTime, m_leftTouchTime, m_rightTouchTime,
          m_frontTouchTime, m_backTouchTime, m_topTouchOver, m_leftTouchOver,
          m_rightTouchOver, m_frontTouchOver, m_backTouchOver, m_topSwitchChoice, 
          m_leftSwitchChoice, m_rightSwitchChoice, m_frontSwitchChoice,
          m_backSwitchChoice, m_openTouchTime, m_openTouchOver, m_openSwitchChoice,
          m_onTouchTime, m_onTouchOver, m_onSwitchChoice, m_dockTouchTime,
          m_dockTouchOver, m_dockSwitchChoice, m_cdTouchTime, m_cdTouchOver,
          m_cdSwitchChoice, m_irTouchTime, m_irTouchOver, m_irSwitchChoice, 
          cameraBind[], cameraPos[], touchSwitchChoice;

    // State

    boolean undock;
    /**
     * Display power state, flipped by powerResetTouch and by the menu's on button. True means
     * displaySwitch shows choice 1; false means it shows choice 0.
     */
    boolean on;
    /**
     * Set true when the looping turn timer is started at the end of mainWaitTimer.
     */
    boolean continuousTurn;
    /**
     * While this is true, the end of mainWaitTimer does not start the continuous turn.
     */
    boolean manualStop;
    /**
     * Set true when mainWaitTimer reports that it has become active.
     */
    boolean mainWait;
    /**
     * True while the handy is in its rest place and may be shown again. It is cleared while
     * handyBackTimer runs and set again when that timer ends, so IR clicks during the return
     * animation do not restart the sequence. init starts it as true so that the first click works.
     */
    boolean handyBack;
    /**
     * Becomes true only after the menu fade has finished, and closeMenu clears it. The view button
     * uses it to choose between opening and closing the menu.
     */
    boolean menuOpen;
    /**
     * Lid state. It changes only when the open or close timer finishes, so a click made during
     * either animation still sees the old state.
     */
    boolean laptopOpen;

    /**
     * Deferred menu action: 0 means none, 1 means drive the CD out, and 3 means show the handy.
     * The secureTimer end event runs it and resets it to 0.
     */
    int menuAction;
    /**
     * Counts irTimer cycleTime events. The handler resets it to 0 after the fourth one.
     */
    int cycleCount;
    /**
     * Number of Viewpoint nodes in the world, counted in getVrmlNodes. It sizes every camera
     * array.
     */
    int cameraCount;
    /**
     * Index of the view last chosen by changeCamera. Index i refers to the viewpoint named
     * camera(i+1), so the starting value 0 refers to camera1.
     */
    int currentCamera;
    
    /**
     * Rest rotation of the root node in axis-angle form: axis (1,0,0), angle 0, which means no
     * rotation. The object is turned back to this rotation, and checkPositionChange compares
     * against it.
     */
    float initialObjectRot[];
    /**
     * Latest value of the root rotation field, replaced on every tag 300 event. moveBackObject
     * uses it as the starting key, and checkPositionChange compares it with initialObjectRot.
     */
    float changedRotation[];
    /**
     * Camera positions as read at load time. Row i belongs to the viewpoint named camera(i+1).
     */
    float cameraPosValue[][];
    /**
     * Separate copy of each camera's start position. changeCamera writes it back so that a chosen
     * view always begins where it began at load time.
     */
    float initialCameraPos[][];
    /**
     * Eight floats holding two 4-value rotation keys, the current rotation followed by the rest
     * rotation. They are written into the move-back interpolator's keyValue.
     */
    float moveBackValues[];    

    /**
     * Applet setup, run before start. It resets every state flag and counter and reads the info
     * page parameters. Nothing in this class paints, so shrinking the applet to one pixel leaves
     * the page to the browser applet.
     */
    public void init() {
        resize(1, 1);
        setLayout(null);
        undock = false; on = false; continuousTurn = false; manualStop = false; mainWait = false;
        handyBack = true; menuOpen = false; laptopOpen = false;
        cycleCount = 0;
        cameraCount = 0;
        currentCamera = 0;
        // Both rotation arrays and the key buffer are allocated once here and reused.
        // changedRotation is replaced by the browser's array on the first rotation event.
        initialObjectRot = new float [4];
        changedRotation = new float [4];
        moveBackValues = new float [8];
        // Axis-angle rest rotation: axis x, angle 0.
        initialObjectRot[0] = 1; initialObjectRot[1] =0; initialObjectRot[2] = 0; initialObjectRot[3] = 0;
        menuAction = 0;
        // getParameter returns null for a parameter that is missing, and showInfo calls indexOf on
        // its argument. Each info parameter whose sensor can be touched therefore has to be
        // present.
        appletContext = getAppletContext();
        targetFrame = getParameter("targetFrame");
        ir_info = getParameter("ir_info");
        undock_info = getParameter("undock_info");
        open_info = getParameter("open_info");
        cd_info = getParameter("cd_info");
        display_info = getParameter("display_info");
        station_info = getParameter("station_info");
        laptop_info = getParameter("laptop_info");
        power_info = getParameter("power_info");
    }

    /**
     * Creates a thread only when none exists, so repeated start calls from the applet host do not
     * create more than one poller.
     */
    public void start() {
        if(interfaceThread == null) {
            interfaceThread = new Thread(this);
            interfaceThread.start();
        }
        // Prints a credits banner every time start runs.
        System.out.println("\nSample Studio showcase\nlaptop by Jane Doe\ninteraction by John Roe\n(C) Sample Studio, 2000\nAll rights reserved.\n\n");
    }

    /**
     * Stops the poller and forgets it, so that a later start creates a new one.
     */
    public void stop() {
        if(interfaceThread != null) {
            interfaceThread.stop();
            interfaceThread = null;
            System.out.println("Thread stopped");
        }
    }

    /**
     * Loops for the life of the thread. Until browser is set, each pass tries initX3D and then
     * sleeps 300 ms; after that the loop only sleeps. An interrupt during the sleep calls stop,
     * which stops this same thread.
     */
    public void run() {
        while(true) {
            try {
                if(browser==null) {
                    initX3D();
                }
                Thread.sleep(300);
            } catch (InterruptedException e) {
                stop();
            }
        }
    }

    /**
     * Browser callback. arg is an event code, obj is the changed Field when the code is 4, and n
     * is the Integer tag that was given to addObserver. Every path returns false. Under code 3,
     * getVrmlNodes has to run before addEventObservers, because observers are registered only on
     * fields that getVrmlNodes has filled in.
     */
    public boolean onEvent(int arg, Object obj, Object n) {
        switch (arg) {
            case 2:
                System.out.println("Failed to load scene");
                break;
            case 3:
                // time to get a hold of relevant nodes and add event observers
                getVrmlNodes();
                addEventObservers();
                break;
            case 4: // an observed field changed
                // A field change that arrives without a tag cannot be routed to a case, so it is
                // ignored.
                if(n==null) break;
                // Tags are the values registered in addEventObservers. They form a separate number
                // space from the outer event codes, so tag 100 here is not the same as outer code
                // 100.
                int id = ((Integer)(n)).intValue();
                switch (id) {
                    // CD chain. When the out timer starts, the CD info page is shown. When it
                    // ends, cdTimer starts and the CD and its shadow are shown. The end of cdTimer
                    // hides the shadow and starts cdWaitTimer, the end of that starts cdInTimer,
                    // and the end of cdInTimer hides the CD.
                    case 10: // cd_driveOutTimer_active
                        if(!((Field)obj).getValueBool()) {
                            // Timer start fields take seconds, so the millisecond clock is divided
                            // by 1000.0. For example, 1500 ms becomes 1.5.
                            cdTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                            cdSwitch_choice.setValueInt(0);
                            cdShadowSwitch_choice.setValueInt(0);
                        } else {
                            showInfo(cd_info);
                        }
                        break;
                    case 11: // cdTimer_active
                        if(!((Field)obj).getValueBool()) {
                            // A whichChoice of -1 makes the Switch show none of its children.
                            cdShadowSwitch_choice.setValueInt(-1);
                            cdWaitTimer_start.setValueDouble(System.currentTimeMillis()/1000.0);
                        }
                        break;
                    case 20: // cd_driveInTimer_active
                        if(!((Field)obj).getValueBool()) cdSwitch_choice.setValueInt(-1);
                        break;
                    case 30: // cdWaitTimer_active
                        // Starting the in timer at the current time makes the CD go back right
                        // after the wait ends.
                        if(!((Field)obj).getValueBool()) cdInTimer_start.setValueDouble(System.currentTimeMillis()/1000.0);
                        break;
                    // The station sensor only starts the undock animation and shows the station
                    // page. The enabled flags and undock change only when that timer ends, under
                    // tag 60.
                    case 40: // undockTouch_touchTime
                        undockTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        showInfo(station_info);
                        break;
                    case 50: // redockTouch_touchTime
                        redockTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        showInfo(station_info);
                        break;
                    // When undocking ends, the undock sensor is disabled and the redock sensor
                    // enabled, so only one of the pair can be clicked at any time. Tag 70 mirrors
                    // this when redocking ends.
                    case 60: // undockTimer_active
                        if(!((Field)obj).getValueBool()) {
                            undockEnable.setValueBool(false);
                            redockEnable.setValueBool(true);
                            undock = true;
                        }
                        break;
                    case 70: // redockTimer_active
                        if(!((Field)obj).getValueBool()) {
                            undockEnable.setValueBool(true);
                            redockEnable.setValueBool(false);
                            undock = false;
                        }
                        break;
                    // A click is ignored while the handy is away, that is, while handyBack is
                    // false. The shadow is shown only when the laptop is docked. The IR info page
                    // opens either way.
                    case 80: // irTouch_touchTime
                        if(handyBack) {
                            handySwitchChoice.setValueInt(0);
                            if (!undock) handyShadowSwitchChoice.setValueInt(0);
                            handyTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        }
                        showInfo(ir_info);
                        break;
                    // When the handy animation ends, the beam is shown and irTimer is enabled, set
                    // to loop and started, which begins the cycleTime events counted under tag 91.
                    case 90: // handyTimer_active
                        if(!((Field)obj).getValueBool()) {
                            irSwitchChoice.setValueInt(0);
                            irTimerEnabled.setValueBool(true);
                            irTimerLoop.setValueBool(true);
                            irTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        }
                        break;
                    // Each cycleTime event adds one to the count. Events 1, 2 and 3 only count; on
                    // the fourth the count is 4, which is greater than 3, so the loop is stopped
                    // and disabled, the beam is hidden, the handy return timer starts and the
                    // count goes back to 0.
                    case 91: // irTimer_cycleTime
                        cycleCount++;
                        if(cycleCount>3) {
                            irTimerStop.setValueDouble(System.currentTimeMillis()/1000.0);                            
                            irTimerLoop.setValueBool(false);
                            irTimerEnabled.setValueBool(false);
                            irSwitchChoice.setValueInt(-1);
                            handyBackTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                            cycleCount=0;
                        }
                        break;
                    // handyBackTimer running sets handyBack to false, which blocks new IR starts.
                    // When it ends, the handy and its shadow are hidden and handyBack is set to
                    // true again.
                    case 100: // handyBackTimer_active
                        if(!((Field)obj).getValueBool()) {
                            handySwitchChoice.setValueInt(-1);
                            handyShadowSwitchChoice.setValueInt(-1);
                            handyBack=true;
                        } else {
                            handyBack=false;
                        }
                        break;
                    // Once the lid is open, the open sensor is disabled. It is enabled again when
                    // the close animation ends, under tag 120.
                    case 110: // laptopOpenTimer_active
                        if(!((Field)obj).getValueBool()) {
                            laptopOpenTouchEnable.setValueBool(false);
                            laptopOpen = true;
                        }
                        break;
                    case 120: // laptopCloseTimer_active
                        if(!((Field)obj).getValueBool()) {
                            laptopOpenTouchEnable.setValueBool(true);
                            laptopOpen = false;
                        }
                        break;
                    // Alternate undock sensor. It starts the undock animation only while docked
                    // and leaves the enabled flags to the tag 60 handler.
                    case 130: // undockTouch2_touchTime
                        if(!undock) undockTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        showInfo(undock_info);
                        break;
                    // Power toggle. For example, with on false the display switch goes to choice 1
                    // and on becomes true; the next touch sets choice 0 and on becomes false.
                    case 140: // powerResetTouch_touchTime
                        if (!on) {
                            displaySwitchChoice.setValueInt(1);
                            on = true;
                        } else {
                            displaySwitchChoice.setValueInt(0);
                            on = false;
                        }
                        showInfo(power_info);
                        break;
                    // Menu buttons perform their action and then close the menu. The lid direction
                    // follows laptopOpen: the open timer starts when the lid is closed, and the
                    // close timer starts when it is open.
                    case 150: // m_openTouch_touchTime
                        if(!laptopOpen) {
                            laptopOpenTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        } else {
                            laptopCloseTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        }
                        closeMenu();
                        break;
                    // Hover highlight used by every menu button: choice 1 while the pointer is
                    // over the button, choice 0 otherwise.
                    case 151: // m_openTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_openSwitchChoice.setValueInt(1);
                        } else {
                            m_openSwitchChoice.setValueInt(0);
                        }
                        break;
                    case 152: // m_onTouch_touchTime
                        if (!on) {
                            displaySwitchChoice.setValueInt(1);
                            on = true;
                        } else {
                            displaySwitchChoice.setValueInt(0);
                            on = false;
                        }
                        closeMenu();
                        break;
                    case 153: // m_onTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_onSwitchChoice.setValueInt(1);
                        } else {
                            m_onSwitchChoice.setValueInt(0);
                        }
                        break;
                    // The menu's dock button flips undock at the moment of the click. When the
                    // started timer ends, the tag 60 or 70 handler sets undock again and swaps the
                    // enabled sensors.
                    case 154: // m_dockTouch_touchTime
                        if(!undock) {
                            undockTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                            undock = true;
                        } else {
                            redockTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                            undock = false;
                        }
                        closeMenu();
                        break;
                    case 155: // m_dockTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_dockSwitchChoice.setValueInt(1);
                        } else {
                            m_dockSwitchChoice.setValueInt(0);
                        }
                        break;
                    // The CD button wants camera index 1 with the object at rest. If the view or
                    // the rotation differs, the camera is switched, secureTimer starts and action
                    // 1 is left for the tag 250 handler. Otherwise the CD drives out at once.
                    case 156: // m_cdTouch_touchTime
                        if(checkPositionChange(1)) {
                            changeCamera(1);
                            secureTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                            menuAction = 1;
                        } else {
                            directMenuAction(1);
                        }
                        closeMenu();
                        break;
                    case 157: // m_cdTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_cdSwitchChoice.setValueInt(1);
                        } else {
                            m_cdSwitchChoice.setValueInt(0);
                        }
                        break;
                    // The IR button picks its camera by dock state: index 2 when undocked and
                    // index 3 when docked. The deferred or direct action is 3 in both cases.
                    case 158: // m_irTouch_touchTime
                        if(undock) {
                            if(checkPositionChange(2)) {
                                changeCamera(2);
                                secureTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                                menuAction = 3;
                            } else {
                                directMenuAction(3);
                            }
                        } else {
                            if(checkPositionChange(3)) {
                                changeCamera(3);
                                secureTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                                menuAction = 3;
                            } else {
                                directMenuAction(3);
                            }
                        }
                        closeMenu();
                        break;
                    case 159: // m_irTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_irSwitchChoice.setValueInt(1);
                        } else {
                            m_irSwitchChoice.setValueInt(0);
                        }
                        break;
                    // When the wait ends and manualStop is false, the turn timer starts looping,
                    // continuousTurn is set and the laptop info page opens.
                    case 170: // mainWaitTimer_isActive
                        if(!((Field)obj).getValueBool()) {
                            if(!manualStop) {
                                constantTurnTimerLoop.setValueBool(true);
                                constantTurnTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                                continuousTurn = true;
                                System.out.println("constantTurn started");
                                showInfo(laptop_info);
                            }
                        } else {
                            mainWait = true;
                        }
                        break;
                    // View buttons map to camera indices front 0, right 1, back 2, left 3 and top
                    // 4, which are the viewpoints named camera1 to camera5. changeCamera indexes
                    // the camera arrays directly, so the scene needs at least that many viewpoints
                    // with both fields found.
                    case 180: // m_topTouch_touchTime
                        changeCamera(4);
                        closeMenu();
                        break;
                    case 181: // m_leftTouch_touchTime
                        changeCamera(3);
                        closeMenu();
                        break;
                    case 182: // m_rightTouch_touchTime
                        changeCamera(1);
                        closeMenu();
                        break;
                    case 183: // m_frontTouch_touchTime
                        changeCamera(0);
                        closeMenu();
                        break;
                    case 184: // m_backTouch_touchTime
                        changeCamera(2);
                        closeMenu();
                        break;
                    // With the menu closed, the frame is shown and its scale animation starts. The
                    // menu itself appears under tags 230 and 240. With the menu open, the click
                    // closes it.
                    case 190: // viewTouch_touchTime
                        if(!menuOpen) {
                            frameSwitchChoice.setValueInt(0);
                            frameScaleTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        } else {
                            closeMenu();
                        }
                        break;
                    case 191: // viewTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            viewSwitchChoice.setValueInt(1);
                        } else {
                            viewSwitchChoice.setValueInt(0);
                        }
                        break;
                    // When the frame scale ends, the menu Switch is shown and its fade timer
                    // starts.
                    case 230: // frameScaleTimer_isActive
                        if(!((Field)obj).getValueBool()) {
                            menuSwitchChoice.setValueInt(0);
                            menuFadeTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        }
                        break;
                    case 240: // menuFadeTimer_isActive
                        // menuOpen becomes true only after the fade has ended.
                        if(!((Field)obj).getValueBool()) {
                            menuOpen=true;
                        }
                        break;
                    case 185: // m_topTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_topSwitchChoice.setValueInt(1);
                        } else {
                            m_topSwitchChoice.setValueInt(0);
                        }
                        break;
                    case 186: // m_leftTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_leftSwitchChoice.setValueInt(1);
                        } else {
                            m_leftSwitchChoice.setValueInt(0);
                        }
                        break;
                    case 187: // m_rightTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_rightSwitchChoice.setValueInt(1);
                        } else {
                            m_rightSwitchChoice.setValueInt(0);
                        }
                        break;
                    case 188: // m_frontTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_frontSwitchChoice.setValueInt(1);
                        } else {
                            m_frontSwitchChoice.setValueInt(0);
                        }
                        break;
                    case 189: // m_backTouch_isOver
                        if(((Field)obj).getValueBool()) {
                            m_backSwitchChoice.setValueInt(1);
                        } else {
                            m_backSwitchChoice.setValueInt(0);
                        }
                        break;
                    // This sensor only opens the lid and never closes it. The open page is shown
                    // whatever the lid state.
                    case 200: // openTouch2_touchTime
                        if(!laptopOpen) laptopOpenTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                        showInfo(open_info);
                        break;
                    case 210: // laptopTouch_touchTime
                        showInfo(laptop_info);
                        break;
                    case 220: // displayTouch_touchTime
                        showInfo(display_info);
                        break;
                    // Keeps the latest root rotation. moveBackObject and checkPositionChange read
                    // it.
                    case 300: // rootRotation
                        changedRotation = ((Field)obj).getValueFloatArray(0,-1);
                        break; 
                    // Runs the deferred menu action once secureTimer stops. When menuAction is 0,
                    // the end of the timer does nothing. Cases 1 and 3 do the same steps as
                    // directMenuAction and then clear menuAction, so each deferred action runs
                    // once.
                    case 250: // secureTimer_active
                        if(!((Field)obj).getValueBool() && (menuAction>0)) {
                            switch (menuAction) {
                                case 1: // drive the cd out
                                    cdOutTimer_start.setValueDouble(System.currentTimeMillis()/1000.0);
                                    menuAction = 0;
                                    break;
                                case 3: // show the handy
                                    if(handyBack) {
                                        handySwitchChoice.setValueInt(0);
                                        if (!undock) handyShadowSwitchChoice.setValueInt(0);
                                        handyTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                                    }
                                    menuAction = 0;
                                    break;
                            }
                        }
                        break;
                }
                break;
            // Outer code 100 only logs.
            case 100:
                System.out.println("Last Identifier reached!");
                break;
        }
        return false;
    }

    /**
     * AWT events: every id falls to the default case and returns false, so none is handled here.
     */
    public boolean onEvent(Event d) {
        switch (d.id) {
            default:
                return false;
        }
    }

    /**
     * Looks up the sibling applet registered as "browser". An exception from the lookup or the
     * cast is logged and browser stays null, so run tries again on its next pass. When the lookup
     * succeeds, this object becomes both a browser observer and an AWT observer.
     */
    public void initX3D() {
        try {
            browser =  (Browser)getAppletContext().getApplet("browser");    // the X3D plugin applet
        } catch (Exception e) {
            System.out.println("Trying to get Browser..."); 
        }
        if (browser != null) {
            browser.addBrowserObserver(this);
            System.out.println("Got browser! Observer added.");
            browser.addAWTObserver(this);
        } else {
            System.out.println("Didn't get the browser");
        }
    }

    /**
     * First setup step after the scene loads. All getNode calls share one try block, so an
     * X3DException stops the lookups that follow it and those nodes stay null. Every field block
     * below checks its node for null, so missing nodes are skipped rather than failing the whole
     * method.
     */
    public void getVrmlNodes() {
        if (browser != null) {

            try {

                cdOutTimer       = browser.getNode("cd_driveOutTimer");
                cdInTimer        = browser.getNode("cd_driveInTimer");
                cdWaitTimer      = browser.getNode("cdWaitTimer");
                cdTimer          = browser.getNode("Dummy_cd-TIMER");
                cdSwitch         = browser.getNode("cdSwitch");
                cdShadowSwitch   = browser.getNode("cdShadowSwitch");
                undockTouch      = browser.getNode("undockTouch");
                redockTouch      = browser.getNode("redockTouch");
                undockTimer      = browser.getNode("laptop_undock-TIMER");
                redockTimer      = browser.getNode("laptop_redock-TIMER");
                irTouch          = browser.getNode("irTouch");
                handyTimer       = browser.getNode("handy-TIMER");
                handyBackTimer   = browser.getNode("handyBackTimer");
                irSwitch         = browser.getNode("irSwitch");
                handySwitch      = browser.getNode("handySwitch");
                irTimer          = browser.getNode("irTimer");
                laptopOpenTimer  = browser.getNode("l_top_open-TIMER");
                laptopCloseTimer = browser.getNode("l_top_close-TIMER");
                laptopOpenTouch  = browser.getNode("TS_open_screen-SENSOR");
                undockTouch2     = browser.getNode("TS_d_undock-SENSOR");
                powerResetTouch  = browser.getNode("powerResetTouch");
                displaySwitch    = browser.getNode("displaySwitch");
                // The root node's rotation field is watched under tag 300 and drives
                // changedRotation.
                root             = browser.getNode("ROOT");
                mainWaitTimer    = browser.getNode("mainWaitTimer");
                constantTurnTimer    = browser.getNode("constantTurnTimer");
                handyShadowSwitch    = browser.getNode("handyShadowSwitch");
                openTouch2       = browser.getNode("openTouch2");
                // laptopTouch is looked up with the same node name as laptopOpenTouch, so both
                // hold whatever getNode returns for that name.
                laptopTouch      = browser.getNode("TS_open_screen-SENSOR");
                displayTouch     = browser.getNode("TS_close_screen-SENSOR");
                moveBackInterpol = browser.getNode("moveBackInterpol");
                moveBackTimer    = browser.getNode("moveBackTimer");
                secureTimer      = browser.getNode("secureTimer");

                menuSwitch       = browser.getNode("menuSwitch");
                viewTouch        = browser.getNode("viewTouch");
                m_topTouch       = browser.getNode("m_topTouch");
                m_leftTouch      = browser.getNode("m_leftTouch");
                m_rightTouch     = browser.getNode("m_rightTouch");
                m_frontTouch     = browser.getNode("m_frontTouch");
                m_backTouch      = browser.getNode("m_backTouch");
                m_topSwitch      = browser.getNode("m_topSwitch");
                m_leftSwitch     = browser.getNode("m_leftSwitch");
                m_rightSwitch    = browser.getNode("m_rightSwitch");
                m_frontSwitch    = browser.getNode("m_frontSwitch");
                m_backSwitch     = browser.getNode("m_backSwitch");
                // The menu frame's scale timer is stored as frameScaleTimer, and the on button's
                // Switch as m_onSwitch.
                frameScaleTimer  = browser.getNode("ScaleLinesetTimer");
                frameSwitch      = browser.getNode("frameSwitch");
                menuFadeTimer    = browser.getNode("menuFadeTimer");
                viewSwitch       = browser.getNode("viewSwitch");
                m_openTouch      = browser.getNode("m_openTouch");
                m_openSwitch     = browser.getNode("m_openSwitch");
                m_onTouch        = browser.getNode("m_onTouch");
                m_onSwitch       = browser.getNode("m_on_offSwitch");
                m_dockTouch      = browser.getNode("m_dockTouch");
                m_dockSwitch     = browser.getNode("m_dockSwitch");
                m_cdTouch        = browser.getNode("m_cdTouch");
                m_cdSwitch       = browser.getNode("m_cdSwitch");
                m_irTouch        = browser.getNode("m_irTouch");
                m_irSwitch       = browser.getNode("m_irSwitch");

                // Counts Viewpoint nodes in the world and sizes the camera arrays from that count.
                // The cameras are then fetched by the names camera1 to cameraN, so the scene's
                // viewpoints must carry those names.
                world             = browser.getWorld();  
                for (int i = 0; i < world.length; i++) {
                    if(world[i].getType().equals("Viewpoint")) cameraCount++;
                }
                camera = new Node[cameraCount];   
                cameraBind = new Field[cameraCount];
                cameraPos = new Field[cameraCount];
                cameraPosValue = new float[cameraCount][3];
                initialCameraPos = new float[cameraCount][3];
                for(int i=0; i<cameraCount;i++) {
                    // Index i maps to the name camera(i+1). For example, i = 0 looks up camera1.
                    String camera_name = "camera" + (i+1);
                    try {
                        // A name that cannot be found is logged and leaves that array slot null,
                        // and the field loop at the end of this method skips it.
                        camera[i]= browser.getNode(camera_name);
                    } catch (Exception e) {
                        System.out.println("camera not found"+i); 
                    }
                }
            } 
            catch (X3DException e) {
                System.out.println("Node not found");
                System.out.println(e);
            }
            // Each field block is guarded by its own null check and its own try, so a failure
            // leaves only that node's fields null. Any field left null is then skipped by
            // addEventObservers.
            if (cdOutTimer != null) {
                try {
                    cdOutTimer_start  = cdOutTimer.getField("startTime");
                    cdOutTimer_active = cdOutTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node cdOutTimer");
                    System.out.println(e);
                }
            }
            if (cdInTimer != null) {
                try {
                    cdInTimer_start = cdInTimer.getField("startTime");
                    cdInTimer_active = cdInTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node cdInTimer");
                    System.out.println(e);
                }
            }
            if (cdWaitTimer != null) {
                try {
                    cdWaitTimer_start = cdWaitTimer.getField("startTime");
                    cdWaitTimer_active = cdWaitTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node cdWaitTimer");
                    System.out.println(e);
                }
            }
            if (cdSwitch != null) {
                try {
                    cdSwitch_choice = cdSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node cdSwitch");
                    System.out.println(e);
                }
            }
            if (cdShadowSwitch != null) {
                try {
                    cdShadowSwitch_choice = cdShadowSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node cdShadowSwitch");
                    System.out.println(e);
                }
            }
            if (undockTouch != null) {
                try {
                    undockEnable = undockTouch.getField("enabled");
                    undockTouchTime = undockTouch.getField("touchTime");
                    // Initial sensor state: undock enabled and redock disabled, which matches
                    // undock being false.
                    undockEnable.setValueBool(true);
                } catch (Exception e) {
                    System.out.println("Field not found: Node undockTouch");
                    System.out.println(e);
                }
            }
            if (redockTouch != null) {
                try {
                    redockEnable = redockTouch.getField("enabled");
                    redockTouchTime = redockTouch.getField("touchTime");
                    // Redock starts disabled and is enabled only when an undock animation ends.
                    redockEnable.setValueBool(false);
                } catch (Exception e) {
                    System.out.println("Field not found: Node redockTouch");
                    System.out.println(e);
                }
            }
            if (undockTimer != null) {
                try {
                    undockTimerStart = undockTimer.getField("startTime");
                    undockTimerActive = undockTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node undockTimer");
                    System.out.println(e);
                }
            }
            if (redockTimer != null) {
                try {
                    redockTimerStart = redockTimer.getField("startTime");
                    redockTimerActive = redockTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node redockTimer");
                    System.out.println(e);
                }
            }
            if (irTouch != null) {
                try {
                    irTouchTime = irTouch.getField("touchTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node irTouch");
                    System.out.println(e);
                }
            }
            if (handyTimer != null) {
                try {
                    handyTimerStart = handyTimer.getField("startTime");
                    handyTimerActive = handyTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node handyTimer");
                    System.out.println(e);
                }
            }
            if (handyBackTimer != null) {
                try {
                    handyBackTimerStart = handyBackTimer.getField("startTime");
                    handyBackTimerActive = handyBackTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node handyBackTimer");
                    System.out.println(e);
                }
            }
            if (irSwitch != null) {
                try {
                    irSwitchChoice = irSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node irSwitch");
                    System.out.println(e);
                }
            }
            if (handySwitch != null) {
                try {
                    handySwitchChoice = handySwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node handySwitch");
                    System.out.println(e);
                }
            }
            if (irTimer != null) {
                try {
                    // irTimer needs stopTime, enabled and loop in addition to startTime, because
                    // the tag 91 handler ends the loop by writing all three.
                    irTimerStart = irTimer.getField("startTime");
                    irTimerStop = irTimer.getField("stopTime");
                    irTimerEnabled = irTimer.getField("enabled");
                    irTimerLoop = irTimer.getField("loop");
                    irTimerCycle = irTimer.getField("cycleTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node irTimer");
                    System.out.println(e);
                }
            }
            if (laptopOpenTimer != null) {
                try {
                    laptopOpenTimerActive = laptopOpenTimer.getField("isActive");
                    laptopOpenTimerStart = laptopOpenTimer.getField("startTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node laptopOpenTimer");
                    System.out.println(e);
                }
            }
            if (laptopCloseTimer != null) {
                try {
                    laptopCloseTimerActive = laptopCloseTimer.getField("isActive");
                    laptopCloseTimerStart = laptopCloseTimer.getField("startTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node laptopCloseTimer");
                    System.out.println(e);
                }
            }
            if (laptopOpenTouch != null) {
                try {
                    laptopOpenTouchEnable = laptopOpenTouch.getField("enabled");
                } catch (Exception e) {
                    System.out.println("Field not found: Node laptopOpenTouch");
                    System.out.println(e);
                }
            }
            if (undockTouch2 != null) {
                try {
                    undockTouch2Time = undockTouch2.getField("touchTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node undockTouch2");
                    System.out.println(e);
                }
            }
             if (powerResetTouch != null) {
                try {
                    powerResetTouchTime = powerResetTouch.getField("touchTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node powerResetTouch");
                    System.out.println(e);
                }
            }
            if (displaySwitch != null) {
                try {
                    displaySwitchChoice = displaySwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node displaySwitch");
                    System.out.println(e);
                }
            }
            if (root != null) {
                try {
                    rootRotation = root.getField("rotation");
                } catch (Exception e) {
                    System.out.println("Field not found: Node root");
                    System.out.println(e);
                }
            }
            if (mainWaitTimer != null) {
                try {
                    mainWaitTimerStart = mainWaitTimer.getField("startTime");
                    mainWaitTimerStop = mainWaitTimer.getField("stopTime");
                    mainWaitTimerActive = mainWaitTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node mainWaitTimer");
                    System.out.println(e);
                }
            }
            if (constantTurnTimer != null) {
                try {
                    constantTurnTimerStart = constantTurnTimer.getField("startTime");
                    constantTurnTimerStop = constantTurnTimer.getField("stopTime");
                    constantTurnTimerLoop = constantTurnTimer.getField("loop");
                } catch (Exception e) {
                    System.out.println("Field not found: Node constantTurnTimer");
                    System.out.println(e);
                }
            }
            if (cdTimer != null) {
                try {
                    cdTimerStart = cdTimer.getField("startTime");
                    cdTimerActive = cdTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node cdTimer");
                    System.out.println(e);
                }
            }
            if(handyShadowSwitch != null) {
                try {
                    handyShadowSwitchChoice = handyShadowSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node handyShadowSwitch");
                    System.out.println(e);
                }
            }
            if(openTouch2 != null) {
                try {
                    openTouch2Time = openTouch2.getField("touchTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node openTouch2");
                    System.out.println(e);
                }
            }
            if(menuSwitch != null) {
                try {
                    menuSwitchChoice = menuSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node menuSwitch");
                    System.out.println(e);
                }
            }       
            if(m_topSwitch != null) {
                try {
                    m_topSwitchChoice = m_topSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_topSwitch");
                    System.out.println(e);
                }
            }        
            if(m_leftSwitch != null) {
                try {
                    m_leftSwitchChoice = m_leftSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_leftSwitch");
                    System.out.println(e);
                }
            }
            if(m_rightSwitch != null) {
                try {
                    m_rightSwitchChoice = m_rightSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_rightSwitch");
                    System.out.println(e);
                }
            }
            if(m_frontSwitch != null) {
                try {
                    m_frontSwitchChoice = m_frontSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_frontSwitch");
                    System.out.println(e);
                }
            }
            if(m_backSwitch != null) {
                try {
                    m_backSwitchChoice = m_backSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_backSwitch");
                    System.out.println(e);
                }
            }
            if(m_topTouch != null) {
                try {
                    m_topTouchTime = m_topTouch.getField("touchTime");
                    m_topTouchOver = m_topTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_topTouch");
                    System.out.println(e);
                }
            }
            if(m_leftTouch != null) {
                try {
                    m_leftTouchTime = m_leftTouch.getField("touchTime");
                    m_leftTouchOver = m_leftTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_leftTouch");
                    System.out.println(e);
                }
            }
            if(m_rightTouch != null) {
                try {
                    m_rightTouchTime = m_rightTouch.getField("touchTime");
                    m_rightTouchOver = m_rightTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_rightTouch");
                    System.out.println(e);
                }
            }
            if(m_frontTouch != null) {
                try {
                    m_frontTouchTime = m_frontTouch.getField("touchTime");
                    m_frontTouchOver = m_frontTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_frontTouch");
                    System.out.println(e);
                }
            }
            if(m_backTouch != null) {
                try {
                    m_backTouchTime = m_backTouch.getField("touchTime");
                    m_backTouchOver = m_backTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_backTouch");
                    System.out.println(e);
                }
            }
            if(viewTouch != null) {
                try {
                    viewTouchTime = viewTouch.getField("touchTime");
                    viewTouchOver = viewTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node viewTouch");
                    System.out.println(e);
                }
            }
            if(laptopTouch != null) {
                try {
                    laptopTouchTime = laptopTouch.getField("touchTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node laptopTouch");
                    System.out.println(e);
                }
            }
            if(displayTouch != null) {
                try {
                    displayTouchTime = displayTouch.getField("touchTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node displayTouch");
                    System.out.println(e);
                }
            }
            if(moveBackInterpol != null) {
                try {
                    moveBackKeyValues = moveBackInterpol.getField("keyValue");
                } catch (Exception e) {
                    System.out.println("Field not found: Node moveBackInterpol");
                    System.out.println(e);
                }
            }
            if(moveBackTimer != null) {
                try {
                    moveBackTimerStart= moveBackTimer.getField("startTime");
                } catch (Exception e) {
                    System.out.println("Field not found: Node moveBackTimer");
                    System.out.println(e);
                }
            }
            if(frameScaleTimer != null) {
                try {
                    frameScaleTimerStart= frameScaleTimer.getField("startTime");
                    frameScaleTimerActive= frameScaleTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node frameScaleTimer");
                    System.out.println(e);
                }
            }
            if(frameSwitch != null) {
                try {
                    frameSwitchChoice= frameSwitch.getField("whichChoice");
             } catch (Exception e) {
                    System.out.println("Field not found: Node frameSwitch");
                    System.out.println(e);
                }
            }
            if(menuFadeTimer != null) {
                try {
                    menuFadeTimerStart= menuFadeTimer.getField("startTime");
                    menuFadeTimerActive= menuFadeTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node menuFadeTimer");
                    System.out.println(e);
                }
            }
            if(viewSwitch != null) {
                try {
                    viewSwitchChoice = viewSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node viewSwitch");
                    System.out.println(e);
                }
            }
            if(m_openTouch != null) {
                try {
                    m_openTouchTime = m_openTouch.getField("touchTime");
                    m_openTouchOver = m_openTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_openTouch");
                    System.out.println(e);
                }
            }
            if(m_onTouch != null) {
                try {
                    m_onTouchTime = m_onTouch.getField("touchTime");
                    m_onTouchOver = m_onTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_onTouch");
                    System.out.println(e);
                }
            }
            if(m_dockTouch != null) {
                try {
                    m_dockTouchTime = m_dockTouch.getField("touchTime");
                    m_dockTouchOver = m_dockTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_dockTouch");
                    System.out.println(e);
                }
            }
            if(m_cdTouch != null) {
                try {
                    m_cdTouchTime = m_cdTouch.getField("touchTime");
                    m_cdTouchOver = m_cdTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_cdTouch");
                    System.out.println(e);
                }
            }
            if(m_irTouch != null) {
                try {
                    m_irTouchTime = m_irTouch.getField("touchTime");
                    m_irTouchOver = m_irTouch.getField("isOver");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_irTouch");
                    System.out.println(e);
                }
            }
            if(m_openSwitch != null) {
                try {
                    m_openSwitchChoice = m_openSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_openSwitch");
                    System.out.println(e);
                }
            }
            if(m_onSwitch != null) {
                try {
                    m_onSwitchChoice = m_onSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_onSwitch");
                    System.out.println(e);
                }
            }
            if(m_dockSwitch != null) {
                try {
                    m_dockSwitchChoice = m_dockSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_dockSwitch");
                    System.out.println(e);
                }
            }
            if(m_cdSwitch != null) {
                try {
                    m_cdSwitchChoice = m_cdSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_cdSwitch");
                    System.out.println(e);
                }
            }
            if(m_irSwitch != null) {
                try {
                    m_irSwitchChoice = m_irSwitch.getField("whichChoice");
                } catch (Exception e) {
                    System.out.println("Field not found: Node m_irSwitch");
                    System.out.println(e);
                }
            }
            if(secureTimer != null) {
                try {
                    secureTimerStart= secureTimer.getField("startTime");
                    secureTimerActive= secureTimer.getField("isActive");
                } catch (Exception e) {
                    System.out.println("Field not found: Node secureTimer");
                    System.out.println(e);
                }
            }
            // For each camera that was found, reads its bind and position fields. The position is
            // copied element by element into its own preallocated row, so initialCameraPos keeps
            // the load-time values apart from cameraPosValue.
            for(int i=0; i<cameraCount; i++) {
                if (camera[i] !=null) {
                    try {                
                        cameraBind[i] = camera[i].getField("set_bind");
                        cameraPos[i] = camera[i].getField("position");
                        if (cameraPos[i] != null) {
                            cameraPosValue[i] = cameraPos[i].getValueFloatArray(0,-1);
                            for(int j=0; j<3; j++) {
                                initialCameraPos[i][j] = cameraPosValue[i][j];
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("Field not found: Node camera"+i);
                        System.out.println(e);
                    }  
                }                
            }
        }
    }

    /**
     * Second setup step, run after getVrmlNodes. Each tag here must match a case in onEvent, so
     * adding a watched field means adding both the registration and the case. Each registration
     * has its own try, so one failure does not stop the rest.
     */
    public void addEventObservers() {
        System.out.println("addEventObservers()");
        if (cdOutTimer_active != null) {
            try {
                cdOutTimer_active.addObserver(this, new Integer(10));
            } catch (Exception e) { System.out.println(e); }
        }
        if (cdTimerActive != null) {
            try {
                cdTimerActive.addObserver(this, new Integer(11));
            } catch (Exception e) { System.out.println(e); }
        }
        if (cdInTimer_active != null) {
            try {
                cdInTimer_active.addObserver(this, new Integer(20));
            } catch (Exception e) { System.out.println(e); }
        }
        if (cdWaitTimer_active != null) {
            try {
                cdWaitTimer_active.addObserver(this, new Integer(30));
            } catch (Exception e) { System.out.println(e); }
        }
        if (undockTouchTime != null) {
            try {
                undockTouchTime.addObserver(this, new Integer(40));
            } catch (Exception e) { System.out.println(e); }
        }
        if (redockTouchTime != null) {
            try {
                redockTouchTime.addObserver(this, new Integer(50));
            } catch (Exception e) { System.out.println(e); }
        }
        if (undockTimerActive != null) {
            try {
                undockTimerActive.addObserver(this, new Integer(60));
            } catch (Exception e) { System.out.println(e); }
        }
        if (redockTimerActive != null) {
            try {
                redockTimerActive.addObserver(this, new Integer(70));
            } catch (Exception e) { System.out.println(e); }
        }
        if (irTouchTime != null) {
            try {
                irTouchTime.addObserver(this, new Integer(80));
            } catch (Exception e) { System.out.println(e); }
        }
        if (handyTimerActive != null) {
            try {
                handyTimerActive.addObserver(this, new Integer(90));
            } catch (Exception e) { System.out.println(e); }
        }
        if (irTimerCycle != null) {
            try {
                irTimerCycle.addObserver(this, new Integer(91));
            } catch (Exception e) { System.out.println(e); }
        }
        if (handyBackTimerActive != null) {
            try {
                handyBackTimerActive.addObserver(this, new Integer(100));
            } catch (Exception e) { System.out.println(e); }
        }
        if (laptopOpenTimerActive != null) {
            try {
                laptopOpenTimerActive.addObserver(this, new Integer(110));
            } catch (Exception e) { System.out.println(e); }
        }
        if (laptopCloseTimerActive != null) {
            try {
                laptopCloseTimerActive.addObserver(this, new Integer(120));
            } catch (Exception e) { System.out.println(e); }
        }
        if (undockTouch2Time != null) {
            try {
                undockTouch2Time.addObserver(this, new Integer(130));
            } catch (Exception e) { System.out.println(e); }
        }
        if (powerResetTouchTime != null) {
            try {
                powerResetTouchTime.addObserver(this, new Integer(140));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_openTouchTime != null) {
            try {
                m_openTouchTime.addObserver(this, new Integer(150));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_openTouchOver != null) {
            try {
                m_openTouchOver.addObserver(this, new Integer(151));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_onTouchTime != null) {
            try {
                m_onTouchTime.addObserver(this, new Integer(152));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_onTouchOver != null) {
            try {
                m_onTouchOver.addObserver(this, new Integer(153));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_dockTouchTime != null) {
            try {
                m_dockTouchTime.addObserver(this, new Integer(154));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_dockTouchOver != null) {
            try {
                m_dockTouchOver.addObserver(this, new Integer(155));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_cdTouchTime != null) {
            try {
                m_cdTouchTime.addObserver(this, new Integer(156));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_cdTouchOver != null) {
            try {
                m_cdTouchOver.addObserver(this, new Integer(157));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_irTouchTime != null) {
            try {
                m_irTouchTime.addObserver(this, new Integer(158));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_irTouchOver != null) {
            try {
                m_irTouchOver.addObserver(this, new Integer(159));
            } catch (Exception e) { System.out.println(e); }
        }
        if (mainWaitTimerActive != null) {
            try {
                mainWaitTimerActive.addObserver(this, new Integer(170));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_topTouchTime != null) {
            try {
                m_topTouchTime.addObserver(this, new Integer(180));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_leftTouchTime != null) {
            try {
                m_leftTouchTime.addObserver(this, new Integer(181));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_rightTouchTime != null) {
            try {
                m_rightTouchTime.addObserver(this, new Integer(182));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_frontTouchTime != null) {
            try {
                m_frontTouchTime.addObserver(this, new Integer(183));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_backTouchTime != null) {
            try {
                m_backTouchTime.addObserver(this, new Integer(184));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_topTouchOver != null) {
            try {
                m_topTouchOver.addObserver(this, new Integer(185));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_leftTouchOver != null) {
            try {
                m_leftTouchOver.addObserver(this, new Integer(186));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_rightTouchOver != null) {
            try {
                m_rightTouchOver.addObserver(this, new Integer(187));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_frontTouchOver != null) {
            try {
                m_frontTouchOver.addObserver(this, new Integer(188));
            } catch (Exception e) { System.out.println(e); }
        }
        if (m_backTouchOver != null) {
            try {
                m_backTouchOver.addObserver(this, new Integer(189));
            } catch (Exception e) { System.out.println(e); }
        }
        if (viewTouchTime != null) {
            try {
                viewTouchTime.addObserver(this, new Integer(190));
            } catch (Exception e) { System.out.println(e); }
        }
        if (viewTouchOver != null) {
            try {
                viewTouchOver.addObserver(this, new Integer(191));
            } catch (Exception e) { System.out.println(e); }
        }
        if (openTouch2Time != null) {
            try {
                openTouch2Time.addObserver(this, new Integer(200));
            } catch (Exception e) { System.out.println(e); }
        }
        if (laptopTouchTime != null) {
            try {
                laptopTouchTime.addObserver(this, new Integer(210));
            } catch (Exception e) { System.out.println(e); }
        }
        if (displayTouchTime != null) {
            try {
                displayTouchTime.addObserver(this, new Integer(220));
            } catch (Exception e) { System.out.println(e); }
        }
        if (frameScaleTimerActive != null) {
            try {
                frameScaleTimerActive.addObserver(this, new Integer(230));
            } catch (Exception e) { System.out.println(e); }
        }
        if (menuFadeTimerActive != null) {
            try {
                menuFadeTimerActive.addObserver(this, new Integer(240));
            } catch (Exception e) { System.out.println(e); }
        }
        // Tag 300 is registered ahead of 250. Both are handled by number, not by the order of
        // registration.
        if (rootRotation != null) {
            try {
                rootRotation.addObserver(this, new Integer(300));
            } catch (Exception e) { System.out.println(e); }
        }
        if (secureTimerActive != null) {
            try {
                secureTimerActive.addObserver(this, new Integer(250));
            } catch (Exception e) { System.out.println(e); }
        }
    }   

    /**
     * Opens an info page in targetFrame. A string that contains "http:" anywhere is used as a full
     * URL; any other string is appended to the code base, so a value such as cd.html resolves next
     * to the applet's code. A malformed result is logged and nothing is shown. The argument must
     * not be null.
     */
    void showInfo(String info) {
        try {
            if(info.indexOf("http:")>-1) { // absolute URL given, otherwise relative to the code base
                infoUrl = new URL(info);
            } else {
                infoUrl = new URL(getCodeBase()+info);
            }
        } catch (MalformedURLException e) {
            System.err.println("Malformed URL: "+info);
            infoUrl = null;
            System.out.println(e);
        }
        if(infoUrl != null) {
            appletContext.showDocument(infoUrl, targetFrame);
        }
    }

    /**
     * Switches to view n. It records n as the current view, turns the object back to rest,
     * restores the camera's load-time position and then binds that viewpoint. n must be a valid
     * index whose position and bind fields were found.
     */
    void changeCamera(int n) {
        currentCamera=n;
        moveBackObject();
        cameraPos[currentCamera].setValueFloatArray(0,-1,initialCameraPos[currentCamera]);
        cameraBind[currentCamera].setValueBool(true);
    }

    /**
     * Builds a two-key rotation animation from the current rotation to rest and starts it. For
     * example, a current rotation of (0,1,0,1.57) gives the keys [0,1,0,1.57, 1,0,0,0]. The method
     * waits 100 ms between writing the keys and starting the timer, and that wait happens on the
     * thread that delivered the event.
     */
    void moveBackObject() {
        moveBackValues[0]= changedRotation[0];
        moveBackValues[1]= changedRotation[1];
        moveBackValues[2]= changedRotation[2];
        moveBackValues[3]= changedRotation[3];
        moveBackValues[4]= initialObjectRot[0];
        moveBackValues[5]= initialObjectRot[1];
        moveBackValues[6]= initialObjectRot[2];
        moveBackValues[7]= initialObjectRot[3];
        // Writing keyValue before setting the timer's startTime means the timer plays the new
        // keys.
        moveBackKeyValues.setValueFloatArray(0,-1,moveBackValues);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            System.out.println(e);
        }
        moveBackTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
    }

    /**
     * Hides both the menu and its frame and marks the menu closed. Every menu button and the view
     * button's close branch come here.
     */
    void closeMenu() {
        menuSwitchChoice.setValueInt(-1);
        frameSwitchChoice.setValueInt(-1);
        menuOpen=false;
    }

    /**
     * Performs a menu action at once, when no camera change is needed. kind 1 starts the CD out
     * timer. kind 3 shows the handy if handyBack allows it. Both clear menuAction, which also
     * drops any action still waiting for secureTimer. Any other kind does nothing.
     */
    void directMenuAction(int kind) {
        switch (kind) {
            case 1: // drive the cd out
                cdOutTimer_start.setValueDouble(System.currentTimeMillis()/1000.0);
                menuAction = 0;
                break;
            case 3: // show the handy
                if(handyBack) {
                    handySwitchChoice.setValueInt(0);
                    if (!undock) handyShadowSwitchChoice.setValueInt(0);
                    handyTimerStart.setValueDouble(System.currentTimeMillis()/1000.0);
                }
                menuAction = 0;
                break;
        }
    }

    /**
     * Returns false only when view n is already the current view, its camera is at its load-time
     * position, and the root is at rest; any other difference returns true. For example, with
     * currentCamera 1, camera2 unmoved and rotation (1,0,0,0), checkPositionChange(1) is false.
     * The floats are compared for exact equality.
     */
    boolean checkPositionChange(int n) {
        boolean changed;
        float posV[] = cameraPos[n].getValueFloatArray(0,-1);
        changed = false;
        if(!((currentCamera==n) && (posV[0]==initialCameraPos[n][0]) && (posV[1]==initialCameraPos[n][1]) && (posV[2]==initialCameraPos[n][2]) &&
                (changedRotation[0]==initialObjectRot[0]) && (changedRotation[1]==initialObjectRot[1]) && (changedRotation[2]==initialObjectRot[2])
                 && (changedRotation[3]==initialObjectRot[3])))  {
            changed = true;
        }
        return changed;
    }

}
