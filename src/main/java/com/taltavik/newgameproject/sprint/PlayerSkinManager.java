package com.taltavik.newgameproject.sprint;

import com.taltavik.platform.ArrayList;

import f.b.a.g_2;
import f.b.a.w.o;
import f.b.a.w.p;

public class PlayerSkinManager {

    public static ArrayList<PlayerSkin> skins;

    public static void loadSkins(){

        // The bundled file is always read and parsed, even when the remote copy is used, so it
        // must exist.
        p jsonValueLocal = new o().a(g_2.e.a("jsonFiles/playerSkins.json"));
        p jsonValueRemote = RemoteConfigReader.playerSkinsJson;

        if (jsonValueRemote != null){
            try{
                parseSkins(jsonValueRemote);
            }catch (Exception e){
                parseSkins(jsonValueLocal);
                e.printStackTrace();
            }
        }else{
            parseSkins(jsonValueLocal);
        }
    }

    public static void parseSkins(p jsonValue){
        skins = new ArrayList<>();

        for (int i = 0; i < jsonValue.j; i++){
            p skinJson = jsonValue.get(i);

            String name = skinJson.f("name");
            // Cost is stored as a string and parsed here; a non-numeric value throws, which only
            // the remote path catches.
            int cost = Integer.parseInt(skinJson.f("cost"));
            // Each entry's key becomes the skin's folder name and the last part of its image path.
            String folderName = skinJson.e;

            String path = "Images/GUI/Player/Skin/" + folderName;

            PlayerSkin playerSkin = new PlayerSkin(folderName, name, cost, path);

            skins.add(playerSkin);
        }
    }

}
