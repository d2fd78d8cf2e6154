/*
 * Turns the root Transform of an X3D scene in response to mouse and arrow-key input, working with
 * an x3d.Browser applet on the same page. A polling thread finds the browser, then looks up the
 * root node and bound viewpoint and registers as observer; update3d does nothing until that
 * succeeds. Input events build up dx and dy, which update3d turns into a rolling-ball rotation in
 * the viewpoint's frame and writes back as the root's axis-angle rotation. With Ctrl held or
 * twistmode on, vertical motion instead moves the viewpoint along the view-to-object line.
 */
import java.applet.Applet;
import java.awt.Event;
import java.util.Enumeration;

import x3d.Browser;
import x3d.EventObserver;
import x3d.Field;
import x3d.Node;

/**
* x3d Client X3D browser interface.
* <p>
* This class provides the interface between the client engine and external
* x3d.Browser.
* </p>
*/
public class examine extends Applet implements Runnable, EventObserver {
	private Thread mainThread;
	/** can be used for querying x3d */
	private Browser browser;

	/** x3d root node of the world */
	private Node root;
	private Field objpos;
	private Field objrot;
	private float objposValue[] = new float[3];
	private float objrotValue[] = new float[4];

	/** x3d avatar node */
	private Node view;
	private Field viewpos;
	private Field viewrot;
	private float viewposValue[] = new float[3];
	private float viewrotValue[] = new float[3];
	private float zoompos[] = new float[3];
	private float axis[] = new float[3];

	private boolean initialized = false;

	private int x, y; //current x, y position

	/**
	 * Pending motion in pixels: arrow keys set ±10 and drags add up movement until release; dxold
	 * and dyold hold the pair rollMat was last built for.
	 */
	private int dx, dy;
	private int dxold, dyold;

	/**
	 * 3x4 matrices: slots 0-8 hold a row-major 3x3 rotation and slots 9-11 hold a translation, the
	 * layout that concatenate and transpose expect.
	 */
	private float objMat[] = new float[12];
	private float camMat[] = new float[12];
	private float camMat_i[] = new float[12];
	private float rollMat[] = new float[12];
	private float tmpMat[] = new float[12];
	private float tmp2Mat[] = new float[12];
	private float resMat[] = new float[12];

	private boolean twistmode = false;
	private boolean zoommode = false;
	/**
	 * While true, run and browser event 7 keep calling update3d, so a held key or a still mouse
	 * goes on turning the object.
	 */
	private boolean roll = false;
	private float zoomspeed = 1;
	private float turnspeed = 1;
	private float minDistance = 4;
	private float maxDistance = 10;

	/**
	 * Rolling-ball radius in pixels: a drag of length d turns by atan(d / RADIUS).
	 */
	private float RADIUS = 100;

	public void init() {
		String param;

		if (getParameter("turnspeed") != null) {
			turnspeed = new Float(getParameter("turnspeed")).floatValue();
			// The radius is inverse to turnspeed: turnspeed 2 gives RADIUS 500, so the same drag
			// turns less than with the default of 100.
			RADIUS = 1 / turnspeed * 1000;
		}

		if (getParameter("zoomspeed") != null) {
			// The parameter is a percentage: 50 becomes 0.5, the share of the captured offset
			// moved per unit of dy.
			zoomspeed = new Float(getParameter("zoomspeed")).floatValue() / 100;
		}

		if (getParameter("minDistance") != null) {
			minDistance = new Float(getParameter("minDistance")).floatValue();
		}

		if (getParameter("maxDistance") != null) {
			maxDistance = new Float(getParameter("maxDistance")).floatValue();
		}

		param = getParameter("twistmode");
		if (param != null && param.toLowerCase().equals("on")) {
			twistmode = true;
		}
	}

	public void start() {
		if (mainThread == null) {
			mainThread = new Thread(this);
			mainThread.setPriority(Thread.MAX_PRIORITY);
			mainThread.start();
		}
	}

	/**
	* Main Thread to initially connect to running x3d browser.
	*/
	public void run() {
		// Every 30 ms this retries the connection until a browser is found, then retries getNodes
		// until it succeeds, and advances any active roll.
		while (mainThread != null) {
			if (browser == null) {
				connectX3d();
			}

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				System.out.println(e.toString());
				stop();
			}

			if (!initialized && browser != null) {
				initialized = getNodes();
			}

			/* continue motion while rolling */
			if (roll)
				update3d();
		}
	}

	/**
	* Looks up the x3d root node of the world and its fields.
	* @return true, if root node and camera are initialized, else false.
	*/
	private boolean getNodes() {
		if (browser != null) {
			try {
				// When getNode throws IllegalArgumentException, the first top-level node of type
				// Transform becomes the root.
				root = browser.getNode("ROOT");
			} catch (IllegalArgumentException e) {
				Node nodes[] = browser.getWorld();
				if (nodes == null) {
					return false;
				}
				for (int i = 0; i < nodes.length; i++) {
					if ((nodes[i].getType()).equals("Transform")) {
						root = nodes[i];
						break;
					}
				}
				if (root == null) {
					System.out.println("Can't connect to root node.");
					stop();
				}
			}

			try {
				objpos = root.getField("translation");
				objrot = root.getField("rotation");
				objposValue = objpos.getValueFloatArray(0, -1);
				objrotValue = objrot.getValueFloatArray(0, -1);
			} catch (Exception e) {
				return false;
			}
			System.out.println("got nodes.");
			if (!initCam())
				return false;

			browser.addAWTObserver(this);
			browser.addBrowserObserver(this);

			return true;
		}
		return false;
	}

	private boolean initCam() {
		try {
			view = (Node) browser.getProperty("BoundViewpoint");
			viewpos = view.getField("position");
			viewrot = view.getField("orientation");
			viewposValue = viewpos.getValueFloatArray(0, -1);
			// The offset from the viewpoint to the object is captured once per viewpoint, and
			// later zooms move along this fixed, unnormalised vector.
			for (int i = 0; i < 3; i++)
				axis[i] = objposValue[i] - viewposValue[i];
			viewrotValue = viewrot.getValueFloatArray(0, -1);
			// Because the angle is negated, camMat is the transpose of what axisAngleToMatrix
			// gives for the stored orientation; camMat_i, its transpose, is that matrix.
			axisAngleToMatrix(
				viewrotValue[0],
				viewrotValue[1],
				viewrotValue[2],
				-viewrotValue[3],
				camMat);
			transpose(camMat, camMat_i);
		} catch (Exception e) {
			return false;

		}

		return true;
	}

	/**
	* Stops the java main thread.
	*/
	public void stop() {
		if (mainThread != null) {
			mainThread.stop();
			mainThread = null;
			// Cleared so a later start() looks the nodes up again and adds the observers anew.
			initialized = false;
			if (browser != null) {
				browser.removeAWTObserver(this);
				browser.removeBrowserObserver(this);
			}
		}
	}

	public void destroy() {
		if (browser != null) {
			browser.removeAWTObserver(this);
			browser.removeBrowserObserver(this);
		}
		browser = null;
		super.destroy();
	}

	/**
	* Connect to running x3d browser.
	*/
	public synchronized boolean connectX3d() {
		try {
			Enumeration applets;
			// The first applet that casts to Browser and answers getProperty("Version") is used;
			// applets failing either step are skipped.
			applets = getAppletContext().getApplets();
			if (applets != null) {
				while (applets.hasMoreElements()) {
					try {
						Browser b = (Browser) applets.nextElement();
						System.out.println(
							"Got browser: "
								+ ((String) b.getProperty("Version")));
						browser = b;
						return true;
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			browser = null;
		}
		return false;
	}

	/**
	* Process mouse/key events
	* @param pevent Event instance
	* @return true, if event was treated
	*/
	public boolean onEvent(Event pevent) {

		switch (pevent.id) {

			case Event.KEY_ACTION :
				roll = true;
				switch (pevent.key) {
					case Event.UP :
						dy = -10;
						break;
					case Event.DOWN :
						dy = 10;
						break;
					case Event.LEFT :
						dx = 10;
						break;
					case Event.RIGHT :
						dx = -10;
						break;
				}
				update3d();
				break;

			case Event.KEY_ACTION_RELEASE :
				roll = false;
				dx = 0;
				dy = 0;
				break;

			case Event.MOUSE_DOWN :
				roll = true;
				x = pevent.x;
				y = pevent.y;
				break;

			case Event.MOUSE_UP :
				dx = 0;
				dy = 0;
				roll = false;
				break;

			case Event.MOUSE_DRAG :
				// Dragging left or down makes dx or dy grow; the sums last until MOUSE_UP, so a
				// faster drag spins faster.
				dx += x - pevent.x;
				dy += pevent.y - y;
				x = pevent.x;
				y = pevent.y;
				update3d();
				break;
		}
		// Ctrl is re-read after every event, so holding it makes update3d zoom with dy. The method
		// returns false in every case.
		zoommode = (pevent.controlDown());
		return false;
	}

	/**
	* Process browser events
	* @param event event id
	* @param object1 event data
	* @param object2 event data
	* @return true, if event was treated
	*/
	public boolean onEvent(int event, Object object1, Object object2) {
		switch (event) {
			case 7 :
				if (roll)
					update3d();
				break;
		}
		return false;
	}
	private synchronized void update3d() {
		if (!initialized)
			return;

		// if view node has changed
		if (!view.getName().equals(
			((Node) browser.getProperty("BoundViewpoint")).getName()))
			initCam();

		/* trigger motion */
		if (dx == 0 && dy == 0)
			return;

		/* TWIST */
		if (zoommode || twistmode) {

			// For example, dy 10 with zoomspeed 0.01 gives delta 0.1, which moves the view a tenth
			// of the captured offset away from the object; a negative dy moves it closer.
			float delta = dy * zoomspeed;
			viewposValue = viewpos.getValueFloatArray(0, -1); /* refresh position */

			zoompos[0] = viewposValue[0] - axis[0] * delta;
			zoompos[1] = viewposValue[1] - axis[1] * delta;
			zoompos[2] = viewposValue[2] - axis[2] * delta;

			float distance =
				(float) Math.sqrt(
					(objposValue[0] - zoompos[0]) * (objposValue[0] - zoompos[0])
						+ (objposValue[1] - zoompos[1])
							* (objposValue[1] - zoompos[1])
						+ (objposValue[2] - zoompos[2])
							* (objposValue[2] - zoompos[2]));

			// The move is dropped rather than clamped when it would leave the open range between
			// minDistance and maxDistance.
			if (distance > minDistance && distance < maxDistance)
				viewpos.setValueFloatArray(0, -1, zoompos);

			// Zoom uses up the vertical motion, so the rotation below uses only dx.
			dy = 0;
		}

		/* trigger motion */
		if (dx == 0 && dy == 0)
			return;

		objrotValue = objrot.getValueFloatArray(0, -1); /* refresh rotation */

		axisAngleToMatrix(
			objrotValue[0],
			objrotValue[1],
			objrotValue[2],
			objrotValue[3],
			objMat);

		// dx and dy are not both 0 here, so rollingBallRotationMatrix never divides by a zero
		// magnitude.
		if (dxold != dx || dyold != dy)
			rollingBallRotationMatrix(dx, dy, rollMat);
		dxold = dx;
		dyold = dy;

		// resMat is objMat · camMat · rollMat · camMat_i, so the roll, defined in screen axes, is
		// applied in the viewpoint's frame.
		concatenate(objMat, camMat, tmpMat);
		concatenate(tmpMat, rollMat, tmp2Mat);
		concatenate(tmp2Mat, camMat_i, resMat);

		// The angle comes from the trace. For example, 90° about z gives m0 = m4 = 0 and m8 = 1,
		// so the trace is 1 and θ = π/2; then m1 = 1 and m3 = -1 give an axis z of (1 + 1) / 2 =
		// 1.
		float teta =
			(float) Math.acos(
				(resMat[0] + resMat[4] + resMat[8] - 1.0F) / 2.0);
		float scale;
		scale = 2 * (float) Math.sin(teta);

		// At θ 0 or π, sin θ is 0 and the axis cannot be recovered. At θ 0 the result is the
		// identity, written as angle 0 about the old axis; at θ π the rotation is left unchanged.
		if (scale != 0) {
			objrotValue[0] = (resMat[5] - resMat[7]) / scale;
			objrotValue[1] = (resMat[6] - resMat[2]) / scale;
			objrotValue[2] = (resMat[1] - resMat[3]) / scale;
			objrotValue[3] = teta;

			objrot.setValueFloatArray(0, -1, objrotValue);
		} else if (teta == 0) {
			objrotValue[3] = 0;
			objrot.setValueFloatArray(0, -1, objrotValue);
		}
	}

	/**
	 * Writes only slots 0-8: a row-major rotation from the normalised axis and the negated angle,
	 * which is the transpose of the matrix for the positive angle. An axis shorter than 1e-8 gives
	 * the identity.
	 */
	private void axisAngleToMatrix(
		float x,
		float y,
		float z,
		float angle,
		float[] result) {
		float s, c, t, magnitude;

		magnitude = (float) Math.sqrt(x * x + y * y + z * z);

		if (magnitude < 0.00000001) {
			result[0] = 1.0F;
			result[1] = 0.0F;
			result[2] = 0.0F;
			result[3] = 0.0F;
			result[4] = 1.0F;
			result[5] = 0.0F;
			result[6] = 0.0F;
			result[7] = 0.0F;
			result[8] = 1.0F;
			return;
		}
		magnitude = 1.0F / magnitude;
		x *= magnitude;
		y *= magnitude;
		z *= magnitude;

		s = (float) Math.sin(-angle);
		c = (float) Math.cos(-angle);
		t = 1.0F - c;

		float txz = t * (x * z);
		float txy = t * (x * y);
		float tyz = t * (y * z);

		result[0] = t * x * x + c;
		result[1] = txy - s * z;
		result[2] = txz + s * y;

		result[3] = txy + s * z;
		result[4] = t * y * y + c;
		result[5] = tyz - s * x;

		result[6] = txz - s * y;
		result[7] = tyz + s * x;
		result[8] = t * z * z + c;
	}

	/**
	 * Computes result = mr · ml, with mr's translation rotated by ml and then added to ml's.
	 * Everything goes into locals first, so result may be the same array as either input.
	 */
	private final void concatenate(float mr[], float ml[], float result[]) {
		/* rotations */
		float r0, r1, r2, r3, r4, r5, r6, r7, r8;
		/* translations */
		float t0, t1, t2;

		r0 =
			mr[0] * ml[0] + /* Row 0 of mr * Col 0 of ml */
		mr[1] * ml[3] + mr[2] * ml[6];
		r1 = mr[0] * ml[1] + mr[1] * ml[4] + mr[2] * ml[7];
		r2 = mr[0] * ml[2] + mr[1] * ml[5] + mr[2] * ml[8];

		r3 = mr[3] * ml[0] + mr[4] * ml[3] + mr[5] * ml[6];
		r4 = mr[3] * ml[1] + mr[4] * ml[4] + mr[5] * ml[7];
		r5 = mr[3] * ml[2] + mr[4] * ml[5] + mr[5] * ml[8];

		r6 = mr[6] * ml[0] + mr[7] * ml[3] + mr[8] * ml[6];
		r7 = mr[6] * ml[1] + mr[7] * ml[4] + mr[8] * ml[7];
		r8 = mr[6] * ml[2] + mr[7] * ml[5] + mr[8] * ml[8];

		t0 = mr[9] * ml[0] + mr[10] * ml[3] + mr[11] * ml[6] + ml[9];
		t1 = mr[9] * ml[1] + mr[10] * ml[4] + mr[11] * ml[7] + ml[10];
		t2 = mr[9] * ml[2] + mr[10] * ml[5] + mr[11] * ml[8] + ml[11];

		result[0] = r0;
		result[1] = r1;
		result[2] = r2;

		result[3] = r3;
		result[4] = r4;
		result[5] = r5;

		result[6] = r6;
		result[7] = r7;
		result[8] = r8;

		result[9] = t0;
		result[10] = t1;
		result[11] = t2;
	}

	/**
	 * For example, x 10, y 0 and RADIUS 100 give mag 10, mag1 ≈ 100.5, cos ≈ 0.995 and sin ≈
	 * 0.0995, a turn of about 5.7° about an in-plane axis perpendicular to the drag.
	 */
	private void rollingBallRotationMatrix(
		int x,
		int y,
		float rollMat[]) {
		float mag, mag1, cosinus, sinus;

		mag = (float) Math.sqrt(x * x + y * y);
		mag1 = (float) Math.sqrt(RADIUS * RADIUS + mag * mag);

		cosinus = RADIUS / mag1;
		sinus = mag / mag1;

		rollMat[0] =
			cosinus + y / mag * (y / mag) * (1 - cosinus);
		rollMat[1] =
			(-1) * (x / mag) * (y / mag) * (1 - cosinus);
		rollMat[2] =
			x / mag * sinus;
		rollMat[3] =
			(-1) * (x / mag) * (y / mag) * (1 - cosinus);
		rollMat[4] =
			cosinus + x / mag * (x / mag) * (1 - cosinus);
		rollMat[5] =
			y / mag * sinus;
		rollMat[6] =
			(-1) * (x / mag) * sinus;
		rollMat[7] =
			(-1) * (y / mag) * sinus;
		rollMat[8] =
			cosinus;
	}

	/**
	 * Writes the transposed rotation, which is the inverse of a pure rotation, and the negated
	 * translation. The source is cached first, so both arguments may be the same array.
	 */
	private final void transpose(float[] mat_src, float[] mat_dest) {
		// copy rotation part
		float m0m, m1m, m2m;
		float m3m, m4m, m5m;
		float m6m, m7m, m8m;

		// cache source matrix
		m0m = mat_src[0];
		m1m = mat_src[1];
		m2m = mat_src[2];

		m3m = mat_src[3];
		m4m = mat_src[4];
		m5m = mat_src[5];

		m6m = mat_src[6];
		m7m = mat_src[7];
		m8m = mat_src[8];

		// transposed part
		mat_dest[0] = m0m;
		mat_dest[1] = m3m;

		mat_dest[2] = m6m;
		mat_dest[3] = m1m;

		mat_dest[4] = m4m;
		mat_dest[5] = m7m;

		mat_dest[6] = m2m;
		mat_dest[7] = m5m;
		mat_dest[8] = m8m;

		// negate translation parts
		mat_dest[9] = -mat_src[9];
		mat_dest[10] = -mat_src[10];
		mat_dest[11] = -mat_src[11];
	}
}
