/*
 * Builds the static skins list from JSON, preferring Game.playerSkinsJson and falling back to the
 * bundled jsonFiles/playerSkins.json when that is null or throws while parsing.
 */
package com.taltavik.newgameproject.sprint;

import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;

public class PlayerSkinManager {

    public static ArrayList<PlayerSkin> skins;

    public static void loadSkins(){

        JsonValue jsonValueLocal = new JsonReader().parse(Gdx.files.internal("jsonFiles/playerSkins.json"));
        JsonValue jsonValueRemote = Game.playerSkinsJson;

        if (jsonValueRemote != null){
            try{
                parseSkins(jsonValueRemote);
            }catch (Exception e){
                // parseSkins starts a new list, so skins added before the failure are dropped.
                parseSkins(jsonValueLocal);
                e.printStackTrace();
            }
        }else{
            parseSkins(jsonValueLocal);
        }
    }

    public static void parseSkins(JsonValue jsonValue){
        skins = new ArrayList<>();

        for (int i = 0; i < jsonValue.size; i++){
            JsonValue skinJson = jsonValue.get(i);

            String name = skinJson.getString("name");
            // For the remote copy, a non-numeric cost throws and triggers the fallback to the
            // bundled file.
            int cost = Integer.parseInt(skinJson.getString("cost"));
            // Each entry's JSON key is its folder, e.g. key red gives the path
            // Images/GUI/Player/Skin/red.
            String folderName = skinJson.name;

            String path = "Images/GUI/Player/Skin/" + folderName;

            PlayerSkin playerSkin = new PlayerSkin(folderName, name, cost, path);

            skins.add(playerSkin);
        }
    }

}
