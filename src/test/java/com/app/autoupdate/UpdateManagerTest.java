/*
 * Tests UpdateManager end to end: each test writes a zip, a launch script and a serialized restart
 * file into a temporary folder, runs UpdateManager.main, then checks the unpacked files, which
 * inputs remain and how often the script ran.
 */
package com.app.autoupdate;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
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
    
    /**
     * The restart file holds a Vector whose first element is an array of {zip, destination} pairs;
     * extra, when not null, becomes a second element.
     */
    private void update(Object extra, String... entries) throws Exception {
        home = tmp.getRoot();
        zip = new File(home, "update.zip");
        dst = new File(home, "app");
        restart = new File(home, "restart");
        marker = new File(home, "marker");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        for (String e : entries) {
            z.putNextEntry(new ZipEntry(e));
            // Each entry's content is its own name, which the first test reads back.
            z.write(e.getBytes());
        }
        z.close();
        File launch = new File(home, "launch.sh");
        // Every run of the script appends one line to marker, so the line count gives the number
        // of restarts.
        Files.writeString(launch.toPath(), "#!/bin/sh\necho >> " + marker + "\n");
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
        update(null, "lib/b.txt");
        assertEquals("lib/b.txt", Files.readString(new File(dst, "lib/b.txt").toPath()));
        assertFalse(zip.exists());
        assertFalse(restart.exists());
        Thread.sleep(1000);
        assertTrue(marker.exists());
    }
    
    @Test
    public void reportsFailedZipsAndRestartsOnce() throws Exception {
        File err = tmp.newFile("err");
        System.setErr(new PrintStream(err));
        // The second pair names an archive that does not exist, and ../c.txt resolves outside app.
        update(new String[][] {{"gone.zip", "x"}}, "a.txt", "../c.txt");
        assertFalse(new File(home, "c.txt").exists());
        assertTrue(Files.readString(err.toPath()).contains("../c.txt"));
        Thread.sleep(1000);
        // Both failures still yield a single restart.
        assertEquals(1, Files.readAllLines(marker.toPath()).size());
    }
    
    @Test
    public void rejectsOtherClassesInRestart() throws Exception {
        // A Date after the pairs is expected to stop the update before anything is unpacked or
        // deleted.
        update(new Date(), "a.txt");
        assertFalse(dst.exists());
        assertTrue(zip.exists());
        assertTrue(restart.exists());
    }
}
