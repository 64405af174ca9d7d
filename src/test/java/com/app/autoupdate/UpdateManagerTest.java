package com.app.autoupdate;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateManagerTest {
    
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    
    File home, zip, dst, restart, marker;
    
    // Runs the updater on a zip, a launch script and a restart file holding the zip's row and extra
    private void update(Object extra) throws Exception {
        home = tmp.getRoot();
        zip = new File(home, "update.zip");
        dst = new File(home, "app");
        restart = new File(home, "restart");
        marker = new File(home, "marker");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        z.putNextEntry(new ZipEntry("a.txt"));
        z.write("top".getBytes());
        z.putNextEntry(new ZipEntry("lib/b.txt"));
        z.write("sub".getBytes());
        z.close();
        File launch = new File(home, "launch.sh");
        Files.writeString(launch.toPath(), "#!/bin/sh\ntouch " + marker + "\n");
        launch.setExecutable(true);
        Vector v = new Vector();
        v.add(new String[][] {{zip.getPath(), dst.getPath()}});
        if (extra != null) v.add(extra);
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(restart));
        out.writeObject(v);
        out.close();
        System.setProperty("LSHOME", home.getPath());
        System.setProperty("LAUNCHFILE", "launch.sh");
        UpdateManager.main(new String[0]);
    }
    
    @Test
    public void unpacksZipAndRestarts() throws Exception {
        update(null);
        assertEquals("top", Files.readString(new File(dst, "a.txt").toPath()));
        assertEquals("sub", Files.readString(new File(dst, "lib/b.txt").toPath()));
        assertFalse(zip.exists());
        assertFalse(restart.exists());
        for (int i = 0; i < 50 && !marker.exists(); i++) Thread.sleep(100);
        assertTrue(marker.exists());
    }
    
    @Test
    public void rejectsOtherClassesInRestart() throws Exception {
        update(new Date());
        assertFalse(dst.exists());
        assertTrue(zip.exists());
        assertTrue(restart.exists());
    }
}
