/*
 * Process-wide application object. onCreate publishes it in the static instance, sets up the
 * backend client and the nine-grid image loader, and creates the image and video folders. The
 * static path helpers build paths under the files root, which reads instance. It also holds the
 * logged-in user and the loaded server config.
 */
package company.szkj.smartbusiness;

import android.app.Application;
import android.content.Context;

import com.lzy.ninegrid.NineGridView;
import com.vellatec.platform.utils.BitmapReadUtils;

import cn.bmob.v3.Bmob;

import company.szkj.smartbusiness.common.NameData;
import company.szkj.smartbusiness.entity.ConfigInfo;
import company.szkj.smartbusiness.ui.home.nineimage.GlideImageLoader;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化后端、九宫格图片加载器和文件目录，保存登录用户和服务器配置
 */
public class ApplicationLL extends Application {
    public static ApplicationLL instance;

    /**
     * 服务器配置，未加载时为 null
     */
    public ConfigInfo configInfo;

    private LoginUser loginUser;
    private static UserSystemUtils userSystemUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getContext, getFilesRoot and the path helpers read it; calling
        // getFilesRoot before this fails on null.
        instance = this;
        // 后端初始化
        Bmob.initialize(this, "BMOB_APP_KEY");
        // 九宫格图片加载器
        NineGridView.setImageLoader(new GlideImageLoader());
        createFileRootFolder();
    }

    public static Context getContext() {
        return instance;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * Lazily creates one shared instance; synchronized so that two threads racing on the first
     * call do not create two.
     */
    public static synchronized UserSystemUtils getUserSystemUtils() {
        if (userSystemUtils == null) {
            userSystemUtils = new UserSystemUtils();
        }
        return userSystemUtils;
    }

    /**
     * 创建相册目录和视频目录（连同文件根目录）
     */
    public void createFileRootFolder() {
        // mkdirs also creates missing parents, and its result is ignored, so an existing folder is
        // fine.
        new File(BitmapReadUtils.getBitmapReadUtilsCachePath()).mkdirs();
        getVideoFolder().mkdirs();
    }

    /**
     * 视频等文件的输出路径：<根目录>/video/<时间戳>_<随机数>_<name>
     */
    public static String getRandomFileName(String name) {
        return new File(getVideoFolder(), getRandomPrefix() + name).getAbsolutePath();
    }

    /**
     * 图片输出路径，放在相册目录（时光相册）里
     */
    public static String getRandomImageFileName(String name) {
        return new File(BitmapReadUtils.getBitmapReadUtilsCachePath(), getRandomPrefix() + name).getAbsolutePath();
    }

    /**
     * 当前用户的全部 id，用于查询订单
     */
    public List<String> getCompatibleUserIds() {
        List<String> ids = new ArrayList<>();
        if (loginUser != null && loginUser.getObjectId() != null) {
            ids.add(loginUser.getObjectId());
        }
        // Holds at most one id, and is empty when no user is logged in or the user has no
        // objectId.
        return ids;
    }

    private static String getRandomPrefix() {
        // For example, time 1234 and random 56 with name clip.mp4 give 1234_56_clip.mp4.
        return System.currentTimeMillis() + "_" + NameData.getInstance().getRandomNumber(10000) + "_";
    }

    /**
     * 文件根目录：外部私有目录，没有时用内部 files
     */
    public static File getFilesRoot() {
        File root = instance.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is used instead.
        if (root == null) {
            root = instance.getFilesDir();
        }
        return root;
    }

    private static File getVideoFolder() {
        return new File(getFilesRoot(), "video");
    }
}
