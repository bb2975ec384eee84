// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D. Reads a plain-text placeholder, not the binary .m3g format.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Placeholder format (UTF-8): '#' starts a comment; blank lines are skipped; every other line
 * is two spaces of indentation per depth, then "Type userID [args]". Types: World, Group,
 * Camera [fovy aspect near far], AnimationController (attached to its parent object) and
 * Image2D width height (a blank RGBA image). A line at depth d+1 belongs to the nearest
 * preceding line at depth d.
 */
public class Loader {

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        InputStream in = Loader.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return parse(new String(bytes.toByteArray(), "UTF-8"), name);
    }

    static Object3D[] parse(String text, String name) throws IOException {
        Vector roots = new Vector();
        Vector open = new Vector(); // open.elementAt(d) is the last object read at depth d
        int lineNumber = 0;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            lineNumber++;
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            if (line.trim().length() == 0) {
                continue;
            }
            String where = name + ":" + lineNumber + ": ";
            int spaces = 0;
            while (line.charAt(spaces) == ' ') {
                spaces++;
            }
            int depth = spaces / 2;
            if (spaces % 2 != 0 || depth > open.size()) {
                throw new IOException(where + "bad indentation");
            }
            String[] words = line.trim().split("\\s+");
            Object3D object = create(words, where);
            open.setSize(depth);
            if (depth == 0) {
                roots.addElement(object);
            } else {
                attach((Object3D) open.elementAt(depth - 1), object, where);
            }
            open.addElement(object);
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        // Each World's active camera is set to the first Camera found depth-first, whereas a
        // JSR-184 file records the world's active camera itself.
        for (int i = 0; i < result.length; i++) {
            if (result[i] instanceof World) {
                ((World) result[i]).activeCamera = firstCamera((World) result[i]);
            }
        }
        return result;
    }

    private static Object3D create(String[] words, String where) throws IOException {
        String type = words[0];
        int extra = words.length - 2;
        boolean argsOk = type.equals("Image2D") ? extra == 2
                : type.equals("Camera") ? extra == 0 || extra == 4 : extra == 0;
        if (!argsOk) {
            throw new IOException(where + "unknown type or wrong number of words: " + type);
        }
        try {
            Object3D object;
            if (type.equals("World")) {
                object = new World();
            } else if (type.equals("Group")) {
                object = new Group();
            } else if (type.equals("Camera")) {
                Camera camera = new Camera();
                if (extra == 0) {
                    camera.setPerspective(60.0F, 1.0F, 0.1F, 100.0F);
                } else {
                    camera.setPerspective(Float.parseFloat(words[2]), Float.parseFloat(words[3]),
                            Float.parseFloat(words[4]), Float.parseFloat(words[5]));
                }
                object = camera;
            } else if (type.equals("AnimationController")) {
                object = new AnimationController();
            } else if (type.equals("Image2D")) {
                int width = Integer.parseInt(words[2]);
                int height = Integer.parseInt(words[3]);
                object = new Image2D(Image2D.RGBA, width, height, new byte[width * height * 4]);
            } else {
                throw new IOException(where + "unknown type " + type);
            }
            object.setUserID(Integer.parseInt(words[1]));
            return object;
        } catch (NumberFormatException e) {
            throw new IOException(where + "bad number");
        } catch (IllegalArgumentException e) {
            throw new IOException(where + e.getMessage());
        }
    }

    private static void attach(Object3D parent, Object3D child, String where) throws IOException {
        if (child instanceof AnimationController) {
            // This stub attaches a controller straight to the parent object; in JSR-184 a
            // controller reaches an object only through an AnimationTrack added with
            // addAnimationTrack.
            parent.controllers.addElement(child);
        } else if (child instanceof Node && !(child instanceof World) && parent instanceof Group) {
            ((Group) parent).addChild((Node) child);
        } else {
            throw new IOException(where + "this object cannot be placed here");
        }
    }

    private static Camera firstCamera(Group group) {
        for (int i = 0; i < group.children.size(); i++) {
            Node child = (Node) group.children.elementAt(i);
            if (child instanceof Camera) {
                return (Camera) child;
            }
            if (child instanceof Group) {
                Camera found = firstCamera((Group) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
