/*
 * Packs a list of files into one timestamped zip in a given folder, naming each entry after the
 * file's parent folder and name, and deleting the zip again if any step fails.
 */
package com.solravo.zip;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 功能：把文件打成一个 zip
 */
public class ZipUtil {

    /**
     * 条目名为 "上级文件夹/文件名"，重名的前面加序号
     *
     * @return 新 zip 文件，失败时为 null（半成品会删掉）
     */
    public static File collect(List<File> files, File outDir) {
        // An existing folder passes; otherwise mkdirs must create it, along with any missing
        // parents.
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            Log.e("ZipUtil", "cannot create " + outDir);
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File zip = new File(outDir, "collect_" + time + ".zip");
        Set<String> names = new HashSet<>();
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                File parent = file.getParentFile();
                String base = (parent == null ? "" : parent.getName() + "/") + file.getName();
                String name = base;
                // add returns false for a name already used, so prefixes 1_, 2_ and so on are
                // tried: a second data/a.txt becomes 1_data/a.txt, a third 2_data/a.txt.
                for (int i = 1; !names.add(name); i++) {
                    name = i + "_" + base;
                }
                out.putNextEntry(new ZipEntry(name));
                // A missing or unreadable source file throws here and ends the whole zip, not just
                // its own entry.
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (Exception e) {
            Log.e("ZipUtil", "zip", e);
            zip.delete();
            return null;
        }
        return zip;
    }
}
