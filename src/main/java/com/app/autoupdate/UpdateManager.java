/*
 * Reads a serialized list of source and destination pairs from a "restart" file in the LSHOME
 * directory. It unzips each zip source into its destination and deletes the archive, then launches
 * LAUNCHFILE and removes the restart file. A deserialization filter limits which classes the
 * stream may hold.
 */
package com.app.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Vector;

public class UpdateManager {
    
    Vector updateFiles;
    
    public UpdateManager() {
    }
    
    public void updateAndRestart() {
        String LSHOME = System.getProperty("LSHOME");
        String LAUNCHFILE = System.getProperty("LAUNCHFILE");
        try {
            // The "restart" file holds a serialized Vector of {source, destination} pairs
            File f = new File(LSHOME+File.separator+"restart");
            FileInputStream in = new FileInputStream(f);
            ObjectInputStream inObj = new ObjectInputStream(in);
            // The filter must be set before readObject, because setting it once reading has begun
            // throws IllegalStateException.
            inObj.setObjectInputFilter(UpdateManager::filterRestartClasses);
            updateFiles = (Vector) inObj.readObject();
            
            for (int i=0; i<updateFiles.size();i++) {
                // Each element must be a String[][] whose rows are {source, destination}; any
                // other element type throws ClassCastException, which the outer catch absorbs.
                String[][] fileList = (String[][]) updateFiles.elementAt(i);
                for (int j=0;j<fileList.length; j++) {
                    String src = fileList[j][0];
                    String dst = fileList[j][1];
                    // Pairs whose source is not a zip are skipped.
                    if (src.endsWith(".zip")) {
                        try {
                            new ZipUtility().unZip(src,dst);
                            new File(src).delete();
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                }
            }
            // If any earlier step throws, the outer catch skips this launch and the restart file
            // stays.
            Runtime.getRuntime().exec(LSHOME+File.separator+LAUNCHFILE);
            in.close();
            inObj.close();
            f.delete();
        } catch (Exception ex) {}
        System.out.println(LSHOME);
        System.out.println(LAUNCHFILE);
        
    }
    
    private static ObjectInputFilter.Status filterRestartClasses(ObjectInputFilter.FilterInfo info) {
        Class<?> c = info.serialClass();
        if (c == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        // Arrays unwrap to their component type, so String[][] is checked as String.
        while (c.isArray()) {
            c = c.getComponentType();
        }
        if (c == Vector.class || c == String.class || c == Object.class) {
            return ObjectInputFilter.Status.ALLOWED;
        }
        return ObjectInputFilter.Status.REJECTED;
    }
    
    public static void main(String[] args) {
        UpdateManager updman = new UpdateManager();
        updman.updateAndRestart();
    }
        

}
