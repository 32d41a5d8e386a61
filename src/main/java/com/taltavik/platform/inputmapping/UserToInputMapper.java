/*
 * Routes input to one InputToGameMapper per player. controllerIds gives each controller a player
 * index on its first button press, and mappers holds the mapper for each index. Player 1's mapper
 * is made in the constructor, and later players' mappers are made on demand. Axis and release
 * events from a controller with no index yet are dropped. Keyboard events go to currentPlayer, or
 * to player 1 while it is -1.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

public class UserToInputMapper {

   public DictionaryKeyValue controllerIds;
   public DictionaryKeyValue mappers;
   public int currentPlayer;


   public UserToInputMapper (GameManager gameManager) {
       controllerIds = new DictionaryKeyValue();
       mappers = new DictionaryKeyValue();


       InputToGameMapper inputToGameMapper = new InputToGameMapper();
       inputToGameMapper.setGameManager(gameManager);

       mappers.put(1, inputToGameMapper);
       // -1 means no player is chosen, so keyboard input goes to player 1.
       currentPlayer = -1;
   }

    public void onAxisMoved(Controller controller, int axisIndex, float value) {
        Integer ownerIndex = ((Integer)controllerIds.get(controller));
        if (ownerIndex == null) return;
        ((InputToGameMapper)mappers.get(ownerIndex)).onAxisMoved(controller, axisIndex, value, ownerIndex);
    }

    public void onButtonPressed(Controller controller, int buttonCode) {

       Integer ownerIndex = (Integer)controllerIds.get(controller);

       if (ownerIndex != null) ((InputToGameMapper)mappers.get(ownerIndex)).onButtonPressed(controller, buttonCode, ownerIndex);
       else {

           // A controller seen for the first time gets the next free player index.
           ownerIndex = controllerIds.size() + 1;

           controllerIds.put(controller, ownerIndex);

           // For example, the first controller gets index 1 and reuses player 1's mapper, while a
           // second gets 2 and has a new mapper made for it.
           InputToGameMapper playerMapper = ((InputToGameMapper)mappers.get(ownerIndex));

           if (playerMapper == null) {
               mappers.put(ownerIndex, new InputToGameMapper());

               playerMapper = ((InputToGameMapper)mappers.get(ownerIndex));
               // New players use GameGDX.instance.gameManager rather than the GameManager passed
               // to the constructor.
               playerMapper.setGameManager(GameGDX.instance.gameManager);
           }
           // The press that registers the controller is also played, not swallowed.
           playerMapper.onButtonPressed(controller, buttonCode, ownerIndex);
       }
    }

    public void onButtonReleased(Controller controller, int buttonCode) {

        Integer ownerIndex = ((Integer)controllerIds.get(controller));
        if (ownerIndex == null) return;
        ((InputToGameMapper)mappers.get(ownerIndex)).onButtonReleased(controller, buttonCode, ownerIndex);

    }

    /**
     * Labels always come from player 1's mapper.
     */
    public String getButtonLabel(AG2Action action) {
        return ((InputToGameMapper)mappers.get(1)).getButtonLabel(action);
    }

    public String getKeyboardLabel(AG2Action action) {
        return ((InputToGameMapper)mappers.get(1)).getKeyboardLabel(action);
    }

    /**
     * Drops held controller input and stored axis values of every player, so input held while the
     * game was covered does not carry over.
     */
    public void reset() {
        Object[] all = mappers.values();
        for (int i = 0; i < all.length; i++) {
            InputToGameMapper mapper = (InputToGameMapper) all[i];
            // Only the controller mapper's reset is called; the keyboard mappers are not touched.
            mapper.xboxMapper.reset();
            mapper.axisX = 0;
            mapper.axisY = 0;
        }
    }

    public void onKeyPressed(int key) {
        int ownerIndex = currentPlayer == -1 ? 1 : currentPlayer;
        ((InputToGameMapper)mappers.get(ownerIndex)).onKeyPressed(key, ownerIndex);
    }

    public void onKeyReleased(int key) {
        int ownerIndex = currentPlayer == -1 ? 1 : currentPlayer;
        ((InputToGameMapper)mappers.get(ownerIndex)).onKeyReleased(key, ownerIndex);
    }
}
