package org.dratevel.ksbmobilebank.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.consts.Constants;
import org.dratevel.ksbmobilebank.utils.GsonUtils;
import org.dratevel.mbs.api.bean.AdBannerInfo;

/**
 * Data kept between runs in the app's private files: objects as JSON under their key, card images
 * as "image_<imageId>", banner images as "banner_<imageId>" beside a banner list without images.
 */
public class DataStorage {

    private static final Gson gson = GsonUtils.createSimpleGson();

    private static Context context() {
        return App.getInstance();
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read.
     */
    public static Object getObject(String key, Type type) {
        try {
            Reader reader = new InputStreamReader(context().openFileInput(key), "UTF-8");
            try {
                return gson.fromJson(reader, type);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void storeObject(String key, Object object) throws IOException {
        write(key, gson.toJson(object).getBytes("UTF-8"));
    }

    /**
     * The stored banners with their images; banners whose image is gone are left out. Never null.
     */
    public static List<AdBannerInfo> getBannerList() {
        List<AdBannerInfo> banners = (List<AdBannerInfo>) getObject(Constants.AD_BANNER_INFOS_STORAGE,
                new TypeToken<List<AdBannerInfo>>() {
                }.getType());
        if (banners == null) {
            return new ArrayList<AdBannerInfo>();
        }
        for (Iterator<AdBannerInfo> iterator = banners.iterator(); iterator.hasNext(); ) {
            AdBannerInfo banner = iterator.next();
            try {
                banner.setImgData(read(imageName(banner.getImageId(), true)));
            } catch (IOException e) {
                iterator.remove();
            }
        }
        return banners;
    }

    /**
     * Stores each banner's image in its own file and the list without the image data.
     */
    public static void storeBannerList(List<AdBannerInfo> banners) throws IOException {
        for (AdBannerInfo banner : banners) {
            storeImage(banner.getImageId(), banner.getImgData(), true);
        }
        JsonArray list = gson.toJsonTree(banners).getAsJsonArray();
        for (JsonElement banner : list) {
            banner.getAsJsonObject().remove("imgData");
        }
        write(Constants.AD_BANNER_INFOS_STORAGE, gson.toJson(list).getBytes("UTF-8"));
    }

    public static void deleteBannerImages(Set<String> imageIds) {
        for (String imageId : imageIds) {
            context().deleteFile(imageName(imageId, true));
        }
    }

    /**
     * Whether a card image is stored under imageId.
     */
    public static boolean imageExists(String imageId) {
        return context().getFileStreamPath(imageName(imageId, false)).exists();
    }

    /**
     * @param banner true for a banner image, false for a card image
     */
    public static void storeImage(String imageId, byte[] data, boolean banner) throws IOException {
        write(imageName(imageId, banner), data);
    }

    /**
     * The card image stored under imageId.
     */
    public static byte[] getImage(String imageId) throws IOException {
        return read(imageName(imageId, false));
    }

    private static String imageName(String imageId, boolean banner) {
        return (banner ? "banner_" : "image_") + imageId;
    }

    private static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = context().openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] read(String name) throws IOException {
        File file = context().getFileStreamPath(name);
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }
}
