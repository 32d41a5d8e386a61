/*
 * Plays back recorded sessions. On the first update it asks for a folder, lists and orders its
 * recording files, and turns each line of one file into an RIRecordPlayer. Only the player at
 * playerIndex gets input, updates and draws. When that player reaches its end, the view moves to
 * the next player, and after the last player of a file it loads the next file, wrapping to the
 * first. The key handlers and playNextFile/playPreviousFile walk the same players, filePaths and
 * fileIndex state, and totalDuration is rebuilt on each file load.
 */
package com.taltavik.RIRecorder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JFileChooser;

public class RIRecorderPlayBackView extends GameView {

    /**
     * Parsed maps keyed by map path, filled by loadMap so players that use the same map share one
     * instance.
     */
    public DictionaryKeyValue mapCache;
    /**
     * Stays false until a player of the first file builds; while false, every update opens the
     * folder chooser again.
     */
    public boolean filesLoaded;
    /**
     * Players built from the lines of the current file, one per line in file order; emptied on
     * every file change.
     */
    public ArrayList players;
    /**
     * Index into players of the one that receives input, updates and is drawn.
     */
    public int playerIndex;
    /**
     * Paths of every entry in the chosen folder, in sortFiles order.
     */
    public ArrayList filePaths;
    public int fileIndex;
    /**
     * Sum of durationInSeconds over the players of the current file; reset to 0 before each file
     * load.
     */
    public int totalDuration;
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onExit() {

    }

    //region UI CONTROLS____________________________________________________________
    @Override
    public void pointerPressed(int x, int y, int pointerId) {
        // Input goes only to the active player; the size check covers a file whose lines all
        // failed to build.
        if (players.size() > 0) ((RIRecordPlayer) players.get(playerIndex)).pointerPressed(x, y, pointerId);
    }

    @Override
    public void pointerDragged(int x, int y, int pointerId) {
        if (players.size() > 0) ((RIRecordPlayer) players.get(playerIndex)).pointerDragged(x, y, pointerId);

    }

    @Override
    public void pointerReleased(int x, int y, int pointerId) {
        if (players.size() > 0) ((RIRecordPlayer) players.get(playerIndex)).pointerReleased(x, y, pointerId);
    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void update() {
        // Runs until a load succeeds, so a cancelled or failed load shows the chooser again on the
        // next frame.
        if (!filesLoaded) {
            JFileChooser fc = new JFileChooser();
            // Starts the chooser in the last saved folder, or in the working directory on first
            // use.
            String recordedPath = Storage.get("recordedFilesPath", Gdx.files.internal(".").path());

            fc.setCurrentDirectory(Gdx.files.internal(recordedPath).file());
            fc.setDialogTitle("Select the desired Folder");
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int result = fc.showOpenDialog(null);
            File selFile = null;
            if (result == JFileChooser.APPROVE_OPTION) {
                selFile = fc.getSelectedFile();
                // If a plain file comes back, its parent folder is used instead.
                if (!selFile.isDirectory()) {
                    selFile = selFile.getParentFile();
                }
            }

            mapCache = new DictionaryKeyValue();
            players = new ArrayList();
            filePaths = new ArrayList();
            try {
                FileHandle file = null;
                if (selFile != null) {
                    file = new FileHandle(selFile);
                } else {
                    file = Gdx.files.internal("recorderData");
                }
                // Saves the parent of the folder used, so the next chooser opens one level above
                // it.
                Storage.save("recordedFilesPath", file.parent().path());
                // An empty folder makes filePaths.get(0) throw; the outer catch then leaves
                // filesLoaded false.
                FileHandle[] files = file.list();
                sortFiles(files);
                for (int i = 0; i < files.length; i++) {
                    filePaths.add(files[i].toString());
                }
                // Only the first file is read here; later files are loaded as playback reaches
                // them.
                String data = LoadResources.readText((String) filePaths.get(0));
                fileIndex = 0;
                String[] lines = data.split("\n");
                // Each line is one recording; filesLoaded ends up matching the last line's
                // outcome, so a failing final line makes the next update reopen the chooser.
                for (int j = 0; j < lines.length; j++) {
                    try {
                        RIRecordPlayer player = new RIRecordPlayer(this, lines[j]);
                        totalDuration += player.durationInSeconds;
                        players.add(player);
                        filesLoaded = true;
                    } catch (Exception e) {
                        filesLoaded = false;
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                filesLoaded = false;
                e.printStackTrace();
            }
        }
        if(filesLoaded){
            if (players.size() > 0 ){
                // A player counts as finished at its second-to-last frame; the currentFrame > 0
                // test stops a fresh player from counting as finished, e.g. with lastFrame 1 a
                // player at frame 0 would meet the first test.
                if(((RIRecordPlayer) players.get(playerIndex)).currentFrame >= ((RIRecordPlayer) players.get(playerIndex)).lastFrame - 1 && ((RIRecordPlayer) players.get(playerIndex)).currentFrame>0){
                    if (playerIndex<players.size()-1){
                        // The next player inherits the continuous-play flag so playback keeps
                        // running across recordings.
                        boolean isPlaying = ((RIRecordPlayer) players.get(playerIndex)).continuousPlay;
                        ((RIRecordPlayer) players.get(++playerIndex)).continuousPlay = isPlaying;
                    }else{
                        boolean isPlaying = ((RIRecordPlayer) players.get(playerIndex)).continuousPlay;
                        players.clear();
                        playerIndex = 0;
                        totalDuration = 0;
                        try {
                            // After the last file a dialog is shown, playback wraps to the first
                            // file and continuous play is turned off.
                            fileIndex++;
                            if(fileIndex == filePaths.size()){
                                PlatformService.showOkDialog("Finished Playing!", "All files are finished. Thank You");
                                fileIndex = 0;
                                isPlaying = false;
                            }
                            String data = LoadResources.readText((String) filePaths.get(fileIndex));
                            String[] lines = data.split("\n");
                            // playerIndex is 0 here, so the carried play flag lands on the first
                            // player of the new file, once per line.
                            for (int j = 0; j < lines.length; j++) {
                                try{
                                    RIRecordPlayer player = new RIRecordPlayer(this, lines[j]);
                                    totalDuration += player.durationInSeconds;
                                    players.add(player);
                                    ((RIRecordPlayer) players.get(playerIndex)).continuousPlay = isPlaying;
                                }catch (Exception e){
                                    e.printStackTrace();
                                    PlatformService.showOkDialog("Error", "The Recorded File is Empty");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Only the active player advances each frame.
            if(fileIndex < filePaths.size()) {
                if (players.size() > 0) ((RIRecordPlayer) players.get(playerIndex)).update();
            }
        }

    }

    @Override
    public void keyPressed(int keyCode, int action) {
        // Key code 160 steps to the next recording and, past the last, to the first recording of
        // the next file; 159 steps back and, before the first, to the first recording of the
        // previous file.
        if(keyCode == 160){
            playerIndex++;
            if (playerIndex >= players.size()){
                playerIndex=0;
                playNextFile();
            }
        }else if(keyCode == 159){
            playerIndex--;
            if (playerIndex < 0 ){
                playerIndex=0;
                playPreviousFile();
            }
        }
        else if (players.size() > 0) {((RIRecordPlayer) players.get(playerIndex)).keyPressed(keyCode,action);}
    }

    @Override
    public void scrolled(int deltaX, int deltaY) {
        if (players.size() > 0) ((RIRecordPlayer) players.get(playerIndex)).scrolled(deltaX,deltaY);
    }

    @Override
    public void onTextEntered(int action, String chars) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] args) {

    }

    //endregion

    @Override
    public void paintModels(ModelBatch modelBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float gameSpeed) {
        if(players.size()>0)((RIRecordPlayer) players.get(playerIndex)).paint(spriteBatch,gameSpeed);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // File name and frame number need a loaded player; the recording index and total duration
        // are drawn even with none.
        if(players.size()>0) {
            ((RIRecordPlayer) players.get(playerIndex)).paintOverlay(polygonSpriteBatch);
            Bitmap.drawString(polygonSpriteBatch, Gdx.files.internal((String) filePaths.get(fileIndex)).name(), GameManager.virtualWidth * 0.6f, GameManager.virtualHeight * 0.02f, 0.6f);
            Bitmap.drawString(polygonSpriteBatch, "Frame:" + ((RIRecordPlayer) players.get(playerIndex)).currentFrame, GameManager.virtualWidth * 0.1f, GameManager.virtualHeight * 0.02f, 0.6f);
        }
        Bitmap.drawString(polygonSpriteBatch, "RecordingIndex:"+playerIndex, GameManager.virtualWidth * 0.1f, GameManager.virtualHeight * 0.035f, 0.6f);
        Bitmap.drawString(polygonSpriteBatch, "Total Duration:"+totalDuration, GameManager.virtualWidth * 0.1f, GameManager.virtualHeight * 0.05f, 0.6f);
    }

    @Override
    public void deallocate() {

    }


    /**
     * Returns the cached map for this path, or loads and caches it when the path ends in .map; any
     * other uncached path returns null and is not cached, so it is checked again on every call.
     */
    public PolygonMap loadMap(String map) {
        PolygonMap gameMap = null;

        if (mapCache.get(map) == null){
            if (map.endsWith(".map")) {
                gameMap = PolygonMap.createInstance();
                gameMap.initCollections();
                gameMap.load(101, new String[]{map}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
                mapCache.put(map, gameMap);
            }
        }
        else{
            gameMap = (PolygonMap)mapCache.get(map);
        }

        return gameMap;
    }

    /**
     * Clears the players and loads the file before fileIndex, wrapping from the first file to the
     * last; a line that fails to build is reported in a dialog and skipped, and the other lines
     * still load.
     */
    public void playPreviousFile() {
        players.clear();
        playerIndex = 0;
        totalDuration = 0;
        try {
            // With a single file fileIndex stays 0 and the same file is reloaded.
            if(fileIndex>0){
                fileIndex--;
            }else if(fileIndex ==0){
                fileIndex = filePaths.size()-1;
            }
            if(fileIndex == filePaths.size()){
                PlatformService.showOkDialog("Finished Playing!", "Last File is Finished Playing! Moving on to the first file");
                fileIndex = 0;
            }
            String data = LoadResources.readText((String) filePaths.get(fileIndex));
            String[] lines = data.split("\n");
            for (int j = 0; j < lines.length; j++) {
                try{
                    RIRecordPlayer player = new RIRecordPlayer(this, lines[j]);
                    totalDuration += player.durationInSeconds;
                    players.add(player);
                }catch (Exception e){
                    e.printStackTrace();
                    PlatformService.showOkDialog("Error", "The Recorded File is Empty");}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like playPreviousFile going forward: it advances fileIndex, wrapping from the last
     * file to the first, and rebuilds players and totalDuration from that file's lines.
     */
    public void playNextFile() {
        players.clear();
        playerIndex = 0;
        totalDuration = 0;
        try {
            if(fileIndex<filePaths.size()-1){
                fileIndex++;
            }else if(fileIndex == filePaths.size()-1){
                fileIndex=0;
            }
            String data = LoadResources.readText((String) filePaths.get(fileIndex));
            String[] lines = data.split("\n");
            for (int j = 0; j < lines.length; j++) {
                try{
                    RIRecordPlayer player = new RIRecordPlayer(this, lines[j]);
                    totalDuration += player.durationInSeconds;
                    players.add(player);
                }catch(Exception e){
                    e.printStackTrace();
                    PlatformService.showOkDialog("Error", "The Recorded File is Empty");}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every name needs at least five dash-separated parts with an integer third part, or the sort
     * throws and update's outer catch leaves filesLoaded false.
     */
    public final void sortFiles(FileHandle[] files){
        Arrays.sort(files, new Comparator<FileHandle>() {
            @Override
            public int compare(FileHandle f1, FileHandle f2)
            {  String string1 = f1.name();
                String string2 = f2.name();

                String[] parts1 = string1.split("-");
                String[] parts2 = string2.split("-");

                int number1 = Integer.parseInt(parts1[2]); // the number part is the third '-' separated element
                int number2 = Integer.parseInt(parts2[2]);

                // The third parts compare as numbers, so 9 sorts before 10. On a tie, indexed
                // comes before buffered, and other fifth parts compare as strings.
                if (number1 != number2) {
                    return Integer.compare(number1, number2);
                } else {
                    String category1 = parts1[4]; // the category part is the fifth element
                    String category2 = parts2[4];

                    if (category1.equals("indexed") && category2.equals("buffered")) {
                        return -1;
                    } else if (category1.equals("buffered") && category2.equals("indexed")) {
                        return 1;
                    } else {
                        return category1.compareTo(category2);
                    }
                }}
        });
    }
}
