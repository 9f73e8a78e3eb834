/*
 * Lists the image files directly inside one directory as MaterialBean entries, newest first.
 * getFileList keeps plain files by extension, sorts them by modification time and copies each name
 * and absolute path into a bean; subdirectories are not entered.
 */
package company.szkj.smartbusiness.common;

import company.szkj.smartbusiness.ui.home.jointimage.MaterialBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 本地文件浏览
 */
public class FileBrowerManage {

    /**
     * Compared as suffixes of the lowercased name, so "A.JPG" matches while "a.gif" does not.
     */
    private static final String[] IMAGE_TYPES = {".png", ".jpg", ".jpeg", ".webp", ".bmp"};

    /**
     * 列出目录下的图片文件，最新的在前。目录不存在时返回空列表
     */
    public static List<MaterialBean> getFileList(String dirPath) {
        List<MaterialBean> list = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        // listFiles gives null for a missing path, a non-directory or a read error, and each of
        // these yields the empty list.
        if (files == null) {
            return list;
        }
        List<File> images = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && isImage(file.getName())) {
                images.add(file);
            }
        }
        // 按修改时间倒序
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // o2 before o1 sorts descending: files modified at 200 and 100 come out with 200
                // first.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        for (File file : images) {
            MaterialBean bean = new MaterialBean();
            bean.name = file.getName();
            bean.path = file.getAbsolutePath();
            list.add(bean);
        }
        return list;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : IMAGE_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }
}
