import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The class statisticsGraph draws a xy-diagramm of given data values.
 * This class is an applet class
 *
 */
public class statisticsGraph extends Applet {

  final static int DRAW_KIND_LINE = 0;
  final static int DRAW_KIND_RECT = 1;
  final static int DRAW_KIND_CIRC = 2;

  /* generate color */
  final static Color green = new Color(0,192,0);
  final static Color darkgreen = new Color(0,128,0);
  final static Color darkblue = new Color(0,0,128);
  /* create array of colors */
  final static Color[] GRAPH_COLORS = {
                           Color.blue,
                           Color.red,
                           green,
                           Color.magenta,
                           darkgreen,
                           darkblue,
                           Color.black,
                           Color.orange,
                           Color.cyan,
                           Color.yellow,
                           Color.pink,
                           Color.darkGray,
                           Color.gray,
                           Color.lightGray
                           };
  /** Specifies the height of a line of text, required internally */
  final static int iFontHeight = 14;
  /** Specifies canvas height - is initialized via applet parameter <b>height</b> */
  int iCanvasHeight = 320;
  /** Specifies canvas width - is initialized via applet parameter <b>width</b> */
  int iCanvasWidth = 500;

  /** Specifies Background Color of the applet */
  Color backgroundColor = new Color(0xaaaaaa);

  /** Panel which holds all other GUI elements */
  Panel mainControl;
  /** Panel which holds first line of controls */
  Panel controls1;
  /** Panel which holds second line of controls */
  Panel controls2;

  /** Category selection */
  Choice ctrCategories;

  /* Graph selection - Checkbox Array */
   Checkbox[] cbGraphs;
   /** Label for threshold contorls */
   Label ctrThreshLabel;
   /** Text Box for Threshold */
   TextField ctrThreshTxt;


  /** Number of data lines */
  int iNoGraph;
  /** Values for x-axis */
  String[] xValues;
  /** Data for Graph */
  int iData[][];
  /** Names for Graph */
  String[] strName;
  /** default lines */
  boolean bDefault[];
  /** number of categories */
  int iCatCount;
  /** names of categories */
  String[] strCategory;
  /** Index values for category-list */
  int[][] iCatIndexes;
  /** Units of each category */
  String[] strUnit;
  /** Currently selected category */
  int iSelCat;

  /** holds maximum y-value for graph */
  int iMax[];
  /** holds minimum y-value for graph */
  int iMin[];

  /** holds factor between drawing area and real values */
  double dY[];
  /** holds the smallest factor between drawing area and real values */
  double dYMin = 10000.0;

  /**
   * Fills iMax and iMin with values calculated from iData
   */
  void getRange() {
    // Every graph gets a range even when unchecked, because line() compares the factors of all
    // checked graphs of a category. The minimum starts at 0, so it never rises above zero.
    int i,j;

    /* do this for every graph */
    for (i = 0; i < iNoGraph; i++) {
      /* initialize maximum to nearly the smallest integer */
      iMax[i] = Integer.MIN_VALUE+1;
      /* initialize minimum to zero */
      iMin[i] = 0;
      for (j = 0; j < iData[i].length; j++) {
        /* calculate range */
        if (iData[i][j] > iMax[i]) iMax[i] = iData[i][j];
        if (iData[i][j] < iMin[i]) iMin[i] = iData[i][j];
      }
      /* for a large range round the limits to multiples of 50 */
      if ((iMax[i]-iMin[i])>20) {
        // Integer division rounds the minimum down and the maximum up to a multiple of 50. An
        // exact multiple also moves up: a maximum of 137 becomes 150, and 150 becomes 200.
        iMin[i] = (iMin[i]/50)*50;
        iMax[i] = (iMax[i]/50+1)*50;
      } else {
        // A narrow range gets one extra unit so that flat data is not divided by zero. For
        // example, all zeros give a range of 0 to 1.
        iMax[i]++;
      }
      /* calculate factor between drawing area and real values */
      if ((iMax[i]-iMin[i])!=0)
        dY[i] = iCanvasHeight/(double)(iMax[i]-iMin[i]);
      else
        dY[i] = 0;
    }

  }

  /**
   * Draws a xy diagramm from iData
   */
  void line(Graphics g) {
    // Every checked graph of the category shares one scale, the smallest pixels-per-unit factor,
    // so the graph with the widest range still fits the canvas.
    double xDist,pos;
    int i,j,x;

    int iXCount=0;
    /* initial values */
    int dMin = 0;
    int dMax = 1;
    int yDist = 10;
    int y = 0;


    // Starting at the canvas height is the factor for a range of 1. If nothing is checked, the
    // grid covers 0 to 1.
    dYMin = iCanvasHeight;

    /* get smallest factor and corresponding
       maximum and minimum values */
    for (i = 0; i < iCatIndexes[iSelCat].length; i++) {
      if ((strName[iCatIndexes[iSelCat][i]].length()==0) || cbGraphs[iCatIndexes[iSelCat][i]].getState()) {
        if (dY[iCatIndexes[iSelCat][i]] < dYMin) {
          dYMin = dY[iCatIndexes[iSelCat][i]];
          dMin = iMin[iCatIndexes[iSelCat][i]];
          dMax = iMax[iCatIndexes[iSelCat][i]];
        }
        /* maximum number of x-values */
        if (iXCount < iData[iCatIndexes[iSelCat][i]].length)
          iXCount = iData[iCatIndexes[iSelCat][i]].length;
      }
    }

    /* if necessary read list of labels for x-values */
    if ((xValues!=null) && (xValues.length!=0)) {
      // Labels decide how many x positions there are, even when the data is longer. Points beyond
      // the last label are not drawn.
      iXCount = xValues.length;
    }


    g.setColor(Color.darkGray);
    /* step between horizontal lines, rounded to 50 for large ranges */
    y = dMax-dMin;
    // Grid step: below 20 use 1, below 101 use 10. Otherwise take a tenth of the range and raise
    // it to the next multiple of 50, so 150 gives 50 and 600 gives 100.
    if (y < 20) y = 1;
    else
      if (y < 101) y = 10;
      else
        y = (y/10)+(50-((y/10)%50));

    /* horizontal lines */
    for (yDist = dMin+y; yDist <= dMax; yDist += y) {
      // A value v sits at iCanvasHeight - v*dYMin. The unit label at x -45 lands in the 60-pixel
      // left margin made by translate in white().
      g.drawLine(1,iCanvasHeight-(int)(yDist*dYMin),iCanvasWidth-1,iCanvasHeight-(int)(yDist*dYMin));
      g.drawString(yDist + " " + strUnit[iSelCat],-45,iCanvasHeight-(int)(yDist*dYMin)+4);
    }

    // There are iXCount-1 gaps so that the last point lies on the right border. For example, a
    // width of 420 with 8 points gives 60 pixels per step.
    g.setColor(Color.darkGray);
    /* distance of lines */
    if (iXCount>1) xDist = iCanvasWidth/(double)(iXCount-1);
    else xDist = iCanvasWidth;
    /* vertical lines, xvalues */
    for (i=0; i < iXCount; i++) {
      /* i=0 -> x=0 cant be set inside drawrect method */
      if (i!=0)
        g.drawLine((int)(i*xDist),0,(int)(i*xDist),iCanvasHeight);
      // Here iXCount equals xValues.length, so every index has a label. Numeric labels above 9 are
      // shifted 8 pixels left to centre two digits.
      if ((xValues!=null) && (xValues.length!=0)) {
        /* write label from selected string-array */
        g.drawString(xValues[i],(int)(i*xDist)-12,iCanvasHeight+iFontHeight+4);
      } else {
        /* write label from integers */
         if (i >9)
           g.drawString("" + i,(int)(i*xDist)-8,iCanvasHeight+iFontHeight);
         else
           g.drawString("" + i,(int)(i*xDist),iCanvasHeight+iFontHeight);
       }
    }

    /* draw threshold line */
    int iThresh;
    // Empty or non-numeric threshold text counts as 0, which means no threshold line.
    try {
      iThresh = Integer.parseInt(ctrThreshTxt.getText().trim());
    } catch (NumberFormatException e) {
      iThresh = 0;
    }
    // The threshold is drawn only while it falls inside the canvas height.
    if ((iThresh!=0) && (((int)(iThresh*dYMin)) < iCanvasHeight)) {
      g.setColor(Color.black);
      g.drawLine(1,iCanvasHeight-(int)(iThresh*dYMin),iCanvasWidth-1,iCanvasHeight-(int)(iThresh*dYMin));
      // A second line one pixel lower makes the threshold two pixels thick.
      g.drawLine(1,iCanvasHeight-(int)(iThresh*dYMin)+1,iCanvasWidth-1,iCanvasHeight-(int)(iThresh*dYMin)+1);
    }

    y = -1;
    // j counts only the graphs actually drawn, so legend rows stay 15 pixels apart with no gaps.
    j = -1;
    for (i = 0; i < iCatIndexes[iSelCat].length; i++) {
      // The name test must come first. A graph with an empty name has no checkbox (its entry is
      // null) and is always drawn.
      if ((strName[iCatIndexes[iSelCat][i]].length()!=0) && !cbGraphs[iCatIndexes[iSelCat][i]].getState())
        continue;
      j++;
      /* draw label of that graph */
      g.setColor(Color.white);
      // The white box behind the name allows 6 pixels per character plus 4.
      g.fillRect(68,20+j*15-iFontHeight,strName[iCatIndexes[iSelCat][i]].length()*6+4,iFontHeight);
      // The colour follows the position within the category, not the graph index. A category may
      // list at most 14 graphs, the length of GRAPH_COLORS.
      g.setColor(GRAPH_COLORS[i]);
      g.drawString(strName[iCatIndexes[iSelCat][i]],70,20+j*15);
      /* now draw the graph as connected line segments, two pixels thick */
      for (x=0; x < iData[iCatIndexes[iSelCat][i]].length-1; x++) {
        // This stops drawing when there are fewer x positions than data points.
        if (x >= iXCount-1) break;
        g.drawLine((int)(x*xDist),iCanvasHeight-(int)(iData[iCatIndexes[iSelCat][i]][x]*dYMin),
        (int)((x+1)*xDist),iCanvasHeight-(int)(iData[iCatIndexes[iSelCat][i]][x+1]*dYMin));
        // The segment is repeated one pixel lower to make the graph two pixels thick.
        g.drawLine((int)(x*xDist),iCanvasHeight-(int)(iData[iCatIndexes[iSelCat][i]][x]*dYMin)+1,
        (int)((x+1)*xDist),iCanvasHeight-(int)(iData[iCatIndexes[iSelCat][i]][x+1]*dYMin)+1);
      }
    }
  }

  /**
   * paints graph
   */
  public void paint (Graphics g) {
    white(g);
  }

  /**
   * clears the canvas to white and draws the diagramm
   */
  void white(Graphics g) {
    /* clear canvas */
    g.translate(60,10);
    g.setColor(Color.white);
    // All later coordinates are relative to the (60,10) offset. mouseDown and mouseDrag subtract
    // the same offset.
    g.fillRect(0,0,iCanvasWidth,iCanvasHeight);
    g.setColor(Color.black);
    g.drawRect(0,0,iCanvasWidth,iCanvasHeight);
    /* draw diagramm */
    getRange();
    // Ranges are recomputed on each paint, so line() never uses stale factors after a resize of
    // the data.
    line(g);
  }

  /**
   * initializes categories and fills drop down box
   */
  void getCategories() {
    // Parameters cat_0, cat_1 and so on are read until the first missing number, each as
    // "name,graphIndex,...". At least cat_0 must exist, and none may be empty, or
    // nextToken/elementAt throw.
    Vector catIndex = new Vector(),catName = new Vector(), catUnit = new Vector();
    int i;
    iCatCount = 0;
    String param = null;

    /* read parameters */
    while ((param = getParameter("cat_"+iCatCount)) != null) {
      /* get name */
      StringTokenizer parsed = new StringTokenizer(param,",");
      catName.addElement(parsed.nextToken());
      /* get no of lines that belong to that category */
      i = parsed.countTokens();
      /* get numbers */
      int[] data = new int[i];
      for (i=0; i<data.length;i++)
        data[i] = Integer.parseInt(parsed.nextToken());
      /* save indexes */
      catIndex.addElement(data);
      /* get unit */
      String unit = getParameter("unit_"+iCatCount);
      // An empty unit becomes a space so that the grid labels still read "value unit".
      if ((unit == null) || (unit.length()==0)) unit = " ";
      catUnit.addElement(unit);
      iCatCount++;
    }

    /* initiallze gui */
    ctrCategories = new Choice();
    /* create arrays for categories ... */
    strCategory = new String[iCatCount];
    /* and indexes. */
    iCatIndexes = new int[iCatCount][];
    /* and units. */
    strUnit = new String[iCatCount];

    // cat_selected is matched without regard to case. With no match, the first category stays
    // selected.
    param = getParameter("cat_selected");

    /* add multiple categories to selection, only one --> no selection */
    if (iCatCount > 1)
      for (i =0; i<iCatCount;i++) {
        strCategory[i] = (String)catName.elementAt(i);
        strUnit[i] = (String)catUnit.elementAt(i);
        ctrCategories.addItem(strCategory[i]);
        iCatIndexes[i] = (int[])catIndex.elementAt(i);
        /* if parameter holds selected category then store number */
        if ((param!=null) && (param.length()!=0) &&
            (strCategory[i].equalsIgnoreCase(param))){
          ctrCategories.select(i);
          iSelCat = i;
        }
      }
    else {
      /* only one category exists, no selection needed */
      strCategory[0] = (String)catName.elementAt(0);
      iCatIndexes[0] = (int[])catIndex.elementAt(0);
      strUnit[0] = (String)catUnit.elementAt(0);
    }
  }

  /**
   * read xvalues into a string array
   */
  void getXValues() {
    /* reads parameter xvalues and inits xValues
       -is used for labelling the values of the xaxis */
    String param = getParameter("xvalues");
    StringTokenizer parsed;
    int i =0;

    // Without xvalues the array stays null and positions are numbered from 0. An empty value gives
    // zero labels, which is treated the same way.
    if ((param!=null)) {
      parsed = new StringTokenizer(param,",");
      /* get number of labels */
      i = parsed.countTokens();
      xValues = new String[i];
      /* get labels */
      for (i=0; i<xValues.length;i++)
        xValues[i] = parsed.nextToken();
    }
  }

  /**
   * initialize data tables
   */
  void getData() {
    // data_0, data_1 and so on are read until the first gap. An empty value becomes the single
    // point 0.
    String param = null;
    Vector data = new Vector(), name = new Vector();
    while ((param = getParameter("data_"+iNoGraph)) != null) {
      /* if no data is given use zero */
      if (param.length()==0) param = "0";
      /* get numbers in string */
      StringTokenizer parsed = new StringTokenizer(param,",");
      /* get no of numbers */
      int i = parsed.countTokens();
      /* get numbers */
      int[] values = new int[i];
      for (i=0; i<values.length;i++)
        values[i] = Integer.parseInt(parsed.nextToken());
      /* save values */
      data.addElement(values);
      /* save name of graph */
      String parm = getParameter("name_"+iNoGraph);
      // The default name starts with '.', so unnamed graphs are hidden at first and listed as
      // "Data n", counted from 1.
      if ((parm==null) || (parm.length()==0)) parm = ".Data " + (iNoGraph+1);
      name.addElement(parm);
      iNoGraph++;
    }
    iData = new int[iNoGraph][];
    strName = new String[iNoGraph];
    bDefault = new boolean[iNoGraph];
    iMin = new int[iNoGraph];
    iMax = new int[iNoGraph];
    dY = new double[iNoGraph];
    cbGraphs = new Checkbox[iNoGraph];
    for (int i=0; i<iNoGraph;i++) {
      iData[i] = (int[])data.elementAt(i);
      strName[i] = (String)name.elementAt(i);
      /* names starting with '.' are not shown by default */
      if (strName[i].charAt(0)=='.') {
        strName[i] = strName[i].substring(1);
        bDefault[i] = false;
      } else
        bDefault[i] = true;
    }
  }


  /**
   * Standard way of displaying an applet - create attach and show
   */
  public static void main(String[] args) {
    Frame f = new Frame("statisticsGraph");
    statisticsGraph cb1 = new statisticsGraph ();
    /* the command line arguments, each name=value, are the applet parameters */
    final Hashtable params = new Hashtable();
    for (int i = 0; i < args.length; i++)
      params.put(args[i].substring(0,args[i].indexOf('=')).toLowerCase(), args[i].substring(args[i].indexOf('=')+1));
    cb1.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return (String)params.get(name.toLowerCase()); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    cb1.init();
    cb1.start();
    f.add("Center", cb1);
    f.resize(550, 600);
    f.show();
  }

  /**
   * handling events
   */
  public boolean action (Event event, Object what) {
    // On a category change, the old category's checkboxes are cleared and disabled. The new ones
    // are all enabled and checked, ignoring bDefault, which only init() applies.
    if (event.target instanceof Choice) {
      /* select category */
      Choice sel = (Choice)event.target;
      int i;
      /* hide lines of currently selected category */
      for (i = 0; i < iCatIndexes[iSelCat].length; i++) {
        /* uncheck graph */
        if (strName[iCatIndexes[iSelCat][i]].length()!=0) {
          cbGraphs[iCatIndexes[iSelCat][i]].setState(false);
          /* and disable it */
          cbGraphs[iCatIndexes[iSelCat][i]].disable();
        }
      }
      /* set new category */
      iSelCat = sel.getSelectedIndex();
      /* add lines of newly selected category */
      for (i = 0; i < iCatIndexes[iSelCat].length; i++) {
        if (strName[iCatIndexes[iSelCat][i]].length()!=0) {
          /* enable graph */
          cbGraphs[iCatIndexes[iSelCat][i]].enable();
          /* check it */
          cbGraphs[iCatIndexes[iSelCat][i]].setState(true);
        }
      }
      repaint();
      return true;
    } else if (event.target instanceof TextField) {
      repaint();
      return true;
    } else if (event.target instanceof Checkbox) {
      repaint();
      return true;
    }
    return false;
  }

  /**
   * mousedown on canvas
   */
  public boolean mouseDown(Event e, int x, int y) {
   /* if button is pressed calculate position on screen */
    /* if the mouse is inside the painting area */
    if ((x >= 60) && (x <= iCanvasWidth+60) && (y >= 10) && (y <= iCanvasHeight+10)) {
      int value = 0;
      // This reverses the drawing formula. With height 300, dYMin 2 and a click at y=110, the
      // result is (110-300-10)*-1/2 = 100.
      if (dYMin != 0) value = (int)((y-iCanvasHeight-10)*-1/dYMin);
      ctrThreshTxt.setText("" + value);
      repaint();
      return true;
    }
    return false;
  }

  /**
   * initialization of GUI
   */
  public void init(){
    int i;
    // bgcolor is "r g b" separated by spaces. Any other token count leaves 170,170,170, the same
    // grey as the default.
    final String bgcStr = getParameter("bgcolor");
    if ((bgcStr != null) && (bgcStr.length() != 0)) {
      int r = 170, g = 170, b = 170;
      StringTokenizer bgcTok = new StringTokenizer(bgcStr);
      try {
        if (bgcTok.countTokens() == 3) {
          r = Integer.parseInt(bgcTok.nextToken());
          g = Integer.parseInt(bgcTok.nextToken());
          b = Integer.parseInt(bgcTok.nextToken());
        }
        // Only NumberFormatException is caught, so each component must be between 0 and 255.
        this.backgroundColor = new Color(r, g, b);
      }
      catch (NumberFormatException nfx) {
        System.out.println("[statisticsGraph.init] " + nfx + " :" + bgcStr + " contains no vaild color code.");
      }
    }

    getCategories();
    getXValues();
    // getData() sizes cbGraphs and strName, which the checkbox loops below rely on.
    getData();

    /* set values of canvas, depend on height and width attributes */
    i = iNoGraph /4;
    // Checkbox rows = iNoGraph/4 rounded up, so 9 graphs give 3 rows.
    if (iNoGraph % 4 != 0) i++;
    // The height and width parameters are required, since parseInt(null) throws. Height 400 with 3
    // rows leaves 400-42-100 = 258 pixels.
    iCanvasHeight = Integer.parseInt(getParameter("height"));
    /* substract height of the control panels */
    iCanvasHeight = iCanvasHeight - (i*iFontHeight) - 100;
    iCanvasWidth = Integer.parseInt(getParameter("width"));
    iCanvasWidth = iCanvasWidth - 80;

    /* gui */
    setLayout(new BorderLayout());
    add("South",mainControl = new Panel());
    mainControl.setLayout(new BorderLayout());
    mainControl.add("North",controls1 = new Panel());
    mainControl.add("South",controls2 = new Panel());

    /* add category selection if multiple category exist */
    if (iCatCount >1)
      controls1.add(ctrCategories);
    /* threshold control */
    controls1.add(ctrThreshLabel = new Label("Threshold:"));
    controls1.add(ctrThreshTxt = new TextField("",5));
    /* add graph selection */
    controls2.setLayout(new GridLayout(0, 4));
    /* set background color */
    setBackground(backgroundColor);
    ctrThreshLabel.setBackground(backgroundColor);
    ctrThreshTxt.setBackground(backgroundColor);
    controls1.setBackground(backgroundColor);
    controls2.setBackground(backgroundColor);

    for (i = 0; i < iNoGraph; i++) {
      if (strName[i].length()!=0) {
        cbGraphs[i] = new Checkbox(strName[i]);
        // GridLayout ignores "North" and "South". Checkboxes fill the grid four per row in the
        // order they are added.
        if (i <4) controls2.add("North",cbGraphs[i]);
        else controls2.add("South",cbGraphs[i]);
        /* set all graphs to inactive */
        cbGraphs[i].setState(false);
        /* disable all graphs */
        cbGraphs[i].disable();
        /* set background */
        cbGraphs[i].setBackground(backgroundColor);
      }
    }
    /* enable graphs of currently selected category */
    for (i = 0; i < iCatIndexes[iSelCat].length; i++) {
      // Unlike a category change, start-up checks only graphs whose name did not begin with '.'.
      if (strName[iCatIndexes[iSelCat][i]].length()!=0) {
        cbGraphs[iCatIndexes[iSelCat][i]].enable();
        if (bDefault[iCatIndexes[iSelCat][i]])
          cbGraphs[iCatIndexes[iSelCat][i]].setState(true);
      }
    }
  }

  /**
   * returns the name of the currently selected category
   */
  public String getSelectedCategory() {
    return strCategory[iSelCat];
  }

  /**
   * mousedrag on canvas
   */
  public boolean mouseDrag(Event e, int x, int y) {
    /* if button is held calculate position on screen */
    /* if the mouse is inside the painting area */
    if ((x >= 60) && (x <= iCanvasWidth+60) && (y >= 10) && (y <= iCanvasHeight+10)) {
      int value = 0;
      // Same conversion as in mouseDown, so dragging moves the threshold continuously.
      if (dYMin != 0) value = (int)((y-iCanvasHeight-10)*-1/dYMin);
      ctrThreshTxt.setText("" + value);
      repaint();
      return true;
    }
    return false;
  }
}
