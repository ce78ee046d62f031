/*
 * Writes downloaded response bodies into the app's data directory and turns the property-list
 * files stored there into Screen objects for display. getScreen parses a file and chooses a
 * builder by the root's shape: a dictionary holding a "Home" key goes to getHomeScreen, an array
 * goes to getLandingPageScreen, and anything else gives null. The landing-page builder reads the
 * security level from AppPreferences to hide the admin-only messaging entry from other roles. Any
 * exception raised while parsing or building, including failed casts and short arrays, is caught
 * in getScreen and yields null.
 */
package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import retrofit.mime.TypedInput;

public class FileHandler {

    private static final String TAG = FileHandler.class.getSimpleName();

    private Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    /**
     * Only builds the path without checking that the file exists; a name containing separators
     * resolves into subfolders of the data directory.
     */
    public File getFileLocation(String filename){
        File file = new File(this.getRootFolder() + File.separator + filename);
        return file;
    }

    public void saveFile(TypedInput body, String filename){
        String rootFolder = getRootFolder();
        File folder = new File(rootFolder);
        if(!folder.exists()){
            // mkdir creates only the last folder level.
            folder.mkdir();
        }

        String filepath = rootFolder + File.separator + filename;

        FileOutputStream outputStream;
        try {
            // Opening a FileOutputStream truncates any existing file of that name, so a new
            // download replaces the old copy.
            outputStream = new FileOutputStream(new File(filepath));
            InputStream inputStream = new BufferedInputStream(body.in());
            byte[] buffer = new byte[1024];
            int read = 0;
            // read returns -1 at the end of the stream, and only the bytes actually read are
            // written because the last chunk is usually partial; a 2500-byte body arrives as 1024,
            // 1024 and 452 bytes.
            while((read = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file would pass fileExists and parse as a broken screen.
            new File(filepath).delete();
        }
    }

    private String getRootFolder() {
        // The app's private data directory, from its Context. saveFile, getFileLocation and
        // fileExists all resolve names against it.
        String rootFolder = context.getDataDir().getPath();
        return rootFolder;
    }

    public Screen getScreen(String filename){
        File file = this.getFileLocation(filename);
        try {
            // The plist library detects the file's format itself and returns the root object.
            NSObject root = PropertyListParser.parse(file);
            if (root instanceof NSDictionary) {
                HashMap<String, NSObject> map = ((NSDictionary)root).getHashMap();
                // A dictionary without a "Home" key falls through to the final return null.
                if (map.containsKey("Home")){
                    return getHomeScreen(map);
                }
            }else{
                if (root instanceof NSArray) {
                    NSArray array = (NSArray)root;
                    NSObject[] nsObjects = array.getArray();
                    return getLandingPageScreen(nsObjects);
                }
            }

        }catch(Exception e) {
            // Exceptions from either builder also end up here, so malformed content produces a
            // null screen rather than a crash.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads a positional array: strings at positions 0, 1 and 2 set the name, image2 and image3,
     * and each dictionary becomes a screen element. Positions count every entry, so in ["Main",
     * {…}, "b.png"] the string "b.png" sits at position 2 and sets image3, while strings at
     * position 3 or later are ignored.
     */
    private Screen getLandingPageScreen(NSObject[] nsObjects) {
        Screen screen = new Screen();
        int index = 0;

        String userRole = new AppPreferences(context).getSecurityLevel();
        // A null level, either never set or removed by removeLoginCredential, is treated as the
        // "member" role.
        if (userRole == null) {
            userRole = "member";
        }

        for (NSObject nsObject: nsObjects) {
            if (nsObject instanceof NSString) {
                NSString nsString = (NSString) nsObject;
                if (index == 0){
                    screen.setName(nsString.getContent());
                }else if (index == 1){
                    screen.setImage2(nsString.getContent());
                }else if (index == 2){
                    screen.setImage3(nsString.getContent());
                }
            } else if (nsObject instanceof NSDictionary){
                ScreenElement element = new ScreenElement();
                NSDictionary dict = (NSDictionary) nsObject;
                Set<String> keys = dict.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    NSObject obj = dict.get(key);
                    // Keys are matched case-insensitively, values are taken as their string form,
                    // and unrecognised keys are skipped.
                    String value = obj.toString();
                    if (key.equalsIgnoreCase("icon")){
                        element.setIcon(value);
                    }else if (key.equalsIgnoreCase("title")){
                        element.setTitle(value);
                    }else if (key.equalsIgnoreCase("type")){
                        element.setType(value);
                    }else if (key.equalsIgnoreCase("plist") || key.equalsIgnoreCase("url")){
                        element.setTypeExtra(value);
                    }else if (key.equalsIgnoreCase("protectedpage")){
                        // Only "Y", in either case, marks the page protected; any other value
                        // leaves it unprotected.
                        element.setProtected(value.equalsIgnoreCase("Y"));
                    }else if (key.equalsIgnoreCase("custom")){
                        element.setCustomProperty(value);
                    }else if (key.equalsIgnoreCase("counter")){
                        element.setCounter(value);
                    }
                }
                // The title is matched case-insensitively; this one element is added only for the
                // "admin" role, while every other element is always added.
                if (element.getTitle().equalsIgnoreCase("Messaging (Admin Only)")) {
                    if (userRole.equalsIgnoreCase("admin")){
                        screen.addScreenElement(element);
                    }
                }else {
                    screen.addScreenElement(element);
                }
            }

            // Incremented for every entry, dictionaries included, which is why strings are
            // recognised by their absolute position.
            index = index + 1;
        }

        return screen;
    }

    /**
     * Converts the "Home" array to plain Java objects and expects each entry to be a HashMap of
     * attributes; unlike the landing page it has no "counter" key and no role filtering. The
     * screen name is always "Home".
     */
    private Screen getHomeScreen(HashMap<String, NSObject> map){
        Screen screen = new Screen();
        screen.setName("Home");

        NSObject homeObj = map.get("Home");
        Object[] homeScreenObjects = (Object[]) homeObj.toJavaObject();
        for (Object property : homeScreenObjects){
            ScreenElement element = new ScreenElement();
            HashMap<String, Object> attrHashMap = (HashMap<String, Object>) property;
            Set<String> keys = attrHashMap.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = attrHashMap.get(key).toString();
                Log.i("VALUE", "Key=" + key + " Value: " + value);
                if (key.equalsIgnoreCase("icon")){
                    element.setIcon(value);
                }else if (key.equalsIgnoreCase("title")){
                    element.setTitle(value);
                }else if (key.equalsIgnoreCase("type")){
                    element.setType(value);
                }else if (key.equalsIgnoreCase("plist") || key.equalsIgnoreCase("url")){
                    element.setTypeExtra(value);
                }else if (key.equalsIgnoreCase("protectedpage")){
                    element.setProtected(value.equalsIgnoreCase("Y"));
                }else if (key.equalsIgnoreCase("custom")){
                    element.setCustomProperty(value);
                }
            }
            screen.addScreenElement(element);
        }



        // The banner array is positional: index 0 is the banner URL, 2 the forgot-password URL and
        // 3 the login URL, while index 1 is never read. It needs at least four entries, or the
        // index throws and getScreen returns null.
        if (map.containsKey("Banner")) {
            NSObject bannerObject = map.get("Banner");
            Object[] bannerAttributes = (Object[]) bannerObject.toJavaObject();
            screen.setBannerUrl(bannerAttributes[0].toString());
            screen.setForgotPasswordUrl(bannerAttributes[2].toString());
            screen.setLoginUrl(bannerAttributes[3].toString());
        }

        // Settings needs at least three entries, for incorrect-login text, login page and app
        // type; a fourth sets the font color when present.
        if (map.containsKey("Settings")) {
            NSObject settingsobj = map.get("Settings");
            Object[] settingsAttributes = (Object[]) settingsobj.toJavaObject();
            screen.setIncorrectText(settingsAttributes[0].toString());
            screen.setLoginPage(settingsAttributes[1].toString());
            screen.setAppType(settingsAttributes[2].toString());
            if (settingsAttributes.length > 3){
                screen.setFontColor(settingsAttributes[3].toString());
            }
        }

        return screen;
    }

    /**
     * Uses the same path rule as getFileLocation and checks only that the file exists, not that it
     * parses.
     */
    public boolean fileExists(String filename){
        String filepath = getRootFolder() + File.separator + filename;
        File file = new File(filepath);
        return file.exists();
    }
}
