/*
 * Builds and runs one in-game purchase offer: a Spine popup with price and timer text, plus a
 * small button that stands in for it while minimized. The constructor stores the product and
 * queues load() on the render thread. load() then builds the skeleton, hit boxes, font, button and
 * child skeletons and picks the first state. Each frame, update() animates the popup's scale and
 * minimizes any other showing popup. paint() or paintMinimized() then draws according to
 * product.state, and handleTouch() routes taps to purchase, the shop, show or dismiss. Clients
 * share static flags and the DynamicConfigClient.clients and pendingClients lists, which act as a
 * queue of popups waiting their turn.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicComboProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;

import java.io.File;

public class DynamicIAPClient implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Points to the most recently constructed client; each constructor overwrites it.
     */
    public static DynamicIAPClient instance = null;
    /**
     * Set to true by show(), showWithImpression() and by paint() in states other than SHOWING or
     * MINIMIZED; nothing in this class clears it.
     */
    public static boolean needsRedraw = true;
    /**
     * True while the full popup is being shown or drawn; set back to false by minimized painting
     * and by any paint exception.
     */
    public static boolean isPainting = false;
    /**
     * Holds SkeletonsToAttach entries built in load(); update() walks them forward and paint()
     * walks them backward.
     */
    public ArrayList attachedSkeletons = new ArrayList();
    /**
     * Bone named by timerBoneName in the main skeleton, used as the anchor for the timer text;
     * null if the skeleton has no such bone.
     */
    public Bone buttonBone;
    public GameFont font;
    public boolean hasBeenShown;
    public boolean isDirty;
    /**
     * Bone named by priceBoneName, where the price text is centred; null when not found, in which
     * case no price is drawn.
     */
    public Bone labelBone;
    public GUIObject guiObject;


    /**
     * Current uniform scale of the popup's root bone. minimize, dismiss and showWithImpression
     * reset it to 0, so the popup grows in from nothing.
     */
    public float slideOffset;
    /**
     * Scale the popup eases toward: product.showOffset while shown, 0 after minimize or dismiss.
     * handleTouch treats a non-zero value while SHOWING as "popup open".
     */
    public float targetOffset;
    /**
     * Scale for the price label, copied from product.priceTextScale in load().
     */
    public float fontScale;
    /**
     * Timer text scale used only by the combo layout, copied from product.timerTextScale.
     */
    public float comboScale;
    /**
     * Recomputed from product.remainingTime on every paint that draws a timer.
     */
    public String timeText;
    /**
     * Built in load() only for non-combo products, as currency and price joined by a colon.
     */
    public String priceText;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public DynamicIAPProduct product;
    /**
     * When true, the timer is still recomputed but neither paint method draws it.
     */
    public boolean hideText;
    /**
     * Maps each DynamicComboProduct to its bone; only created for COMBO products.
     */
    public DictionaryKeyValue comboBones;
    /**
     * Timer anchor inside the button skeleton. It is set only when the button is Spine-based and
     * minimizedTimerBoneName is non-null.
     */
    public Bone minimizedBone;
    /**
     * Loading is posted to the libGDX application thread, so textures and atlases are created
     * there. Until that runnable runs, skeleton, collision, guiObject and font are still null. Any
     * exception from load() is printed, not thrown.
     */
    public DynamicIAPClient(DynamicIAPProduct prod) {
        instance = this;
        isPainting = false;
        product = prod;

        if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING){
            Game.sessionFlag = true;
        }

        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try{
                    load();
                }catch(Exception e){
                    try{
                        e.printStackTrace();
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Empties the shared client list if it has been created.
     */
    public static void clearClients(){
        if(DynamicConfigClient.clients != null)
            DynamicConfigClient.clients.clear();
    }

    /**
     * Has no body; handleTouch still calls it after an outside-tap dismiss.
     */
    public static void resetStatic() {

    }

    /**
     * Passes an empty title and the product's reward message. isIAP is true only for Type.IAP
     * products; any exception is printed.
     */
    public void showConfirmation(String message){
        try{
            boolean isIAP = product.type == DynamicIAPProduct.Type.IAP;

            ConfirmationPopUp.grantRewards("",product.getRewardMessage(message), isIAP);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public DynamicIAPProduct getProduct(){
        return product;
    }


    /**
     * Returns the same product whether or not isActive is set.
     */
    public DynamicIAPProduct getProductFor(boolean isActive){
        if(isActive) return product;

        return product;
    }

    /**
     * While fewer than 5 chances remain, the text shows the count minus one, so remainingChances 3
     * gives "Chances left : 2". Otherwise the milliseconds become the two largest units, without
     * zero padding. 3725000 ms is 3725 s: hours 1, minutes 2, seconds 5, giving "1h:2m". 90000000
     * ms is 25 hours: days 1, giving "1D:1H". Zero hours, minutes and seconds gives "Last Chance".
     */
    public String formatTimeLeft(long millis) {
        int x = product.remainingChances;
        if(x < 5) {
            x--;

            return "Chances left : " + x;
        }
        String String;
        int millisAsSeconds = (int) (millis / 1000);
        int hours = millisAsSeconds / 3600;
        int minutes = (millisAsSeconds - (hours * 3600)) / 60;
        int seconds = (millisAsSeconds - (hours * 3600) - (minutes * 60));
        int days = hours / 24;

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds <= 0) {
                        String = "Last Chance";
                    } else {
                        String = seconds + "s";
                    }
                } else {
                    String = minutes + "m" + ":" + seconds + "s";
                }
            } else {
                String = hours + "h" + ":" + minutes + "m";
            }
        } else {
            String = days + "D" + ":" + (hours - (24 * days)) + "H";
        }

        return String;
    }

    /**
     * Reads every asset from the files named by the product and fills the fields used by paint,
     * update and handleTouch. ListsToDisposeLists is off while this runs and is set back to true
     * at the end.
     */
    public void load() {
        ListsToDisposeLists.enabled = false;

        // buttonPoint stays at (0, 0); it only sets where the bitmap button is first placed.
        Point bonePoint = new Point();
        Point buttonPoint = new Point();

        bonePoint.x = product.positionX;
        bonePoint.y = product.positionY;

        // targetOffset starts at the show scale while slideOffset is still 0, so a popup that
        // starts SHOWING grows in on the first updates.
        targetOffset = product.showOffset;
        comboScale = product.timerTextScale;
        fontScale = product.priceTextScale;
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));

        // Uses the binary skeleton when no JSON file exists. If reading it fails, skeleton stays
        // null, the next lines throw, and the runnable in the constructor prints the error.
        if (product.jsonFile == null || !product.jsonFile.exists()) {

            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.scale);
                SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.binaryFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.scale);
            SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.jsonFile));
            skeleton = new SpineSkeleton(this, atlas, skeletonData);
        }

        skeleton.setListener(this);
        skeleton.skeleton.setPosition(bonePoint.x, bonePoint.y);
        skeleton.setAnimation(product.animationName, true);
        labelBone = skeleton.skeleton.findBone(product.priceBoneName);

        // Links each combo product to the bone named in its boneName, for drawing its label in
        // paint().
        if(product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
            comboBones = new DictionaryKeyValue();

            Object[] comboProductNames = product.comboProducts.values();

            for (int i = 0; i < comboProductNames.length; i++) {
                DynamicComboProduct p = (DynamicComboProduct) comboProductNames[i];
                comboBones.put(p, skeleton.skeleton.findBone(p.boneName));
            }
        }

        buttonBone = skeleton.skeleton.findBone(product.timerBoneName);
        // Hit boxes from the main skeleton. handleTouch uses them for hit testing and, for combos,
        // for the name of the box touched.
        collision = new CollisionSpine(skeleton.skeleton);
        String oldPriceLabel = product.price;

        // Drops everything before the first digit of the price, so "$4.99" becomes "4.99". A price
        // with no digit keeps index 0 and stays as it is. A currency of exactly one space becomes
        // "USD", giving priceText "USD:4.99".
        if(product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
            int indexFromPrice = 0;

            for (int i = 0; i < oldPriceLabel.length(); i++) {
                if (Character.isDigit(oldPriceLabel.charAt(i))) {
                    indexFromPrice = i;
                    break;
                }
            }

            // Writes back into the product, so later readers of product.price see the stripped
            // value.
            product.price = product.price.substring(indexFromPrice, product.price.length());

            if(product.currency.equalsIgnoreCase(" ")) {
                product.currency = "USD";
            }

            priceText = product.currency.trim() + ":" + product.price.trim();
        }


        timeText = formatTimeLeft(product.remainingTime);


        // The flag read here is the false set at the top of load(), and it is written back after
        // the font lookup.
        boolean currentListsToDisposeListsState = ListsToDisposeLists.enabled;
        try{
            font = GuiViewAssetCacher.font;
            ListsToDisposeLists.enabled = currentListsToDisposeListsState;
        }catch (Exception e){
            e.printStackTrace();
        }


        // A Spine button is used when its atlas file exists; otherwise a plain image button is
        // built. Any failure here is printed and can leave guiObject null.
        try{
            if (product.buttonAtlasFile.exists()) {
                atlas = new TextureAtlas(new FileHandle(product.buttonAtlasFile));
                SpineSkeleton buttonSkeleton;

                if (product.buttonJsonFile == null || !product.buttonJsonFile.exists()) {
                    try {
                        SkeletonBinary binary = new SkeletonBinary(atlas);
                        // The product's skeleton scale and button scale are multiplied and baked
                        // into the loaded skeleton data.
                        binary.setScale(product.buttonSkeletonScale * product.buttonScale);
                        SkeletonData skeletonData1 = binary.readSkeletonData(new FileHandle(product.buttonBinaryFile));
                        buttonSkeleton = new SpineSkeleton(this, atlas, skeletonData1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        buttonSkeleton = null;
                    }
                } else {
                    SkeletonJson json1 = new SkeletonJson(atlas);
                    json1.setScale(product.buttonSkeletonScale * product.buttonScale);
                    SkeletonData skeletonData1 = json1.readSkeletonData(new FileHandle(product.buttonJsonFile));
                    buttonSkeleton = new SpineSkeleton(this, atlas, skeletonData1);
                }

                // The button's id is the hash of the product id; it uses the enter, idle, click
                // and exit animations and reports to this client's listener methods, which both
                // return false.
                this.guiObject = GUIObjectAnimated.createWithSkeleton(PlatformService.hashString(product.id),
                        buttonSkeleton,
                        0,
                        0,
                        new String[]{"enter", "idle", "click", "exit"},
                        this);

                if(product.minimizedTimerBoneName != null){
                    try{
                        minimizedBone = buttonSkeleton.skeleton.findBone(product.minimizedTimerBoneName);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            } else {
                // Wraps the image in a Bitmap with a vertically flipped sprite covering the whole
                // texture. Every image button gets id 1.
                Bitmap g = new Bitmap();
                Texture gg = new Texture(new FileHandle(product.buttonImageFile));
                g.texture = gg;
                g.sprite = new Sprite(gg, 0, 0, gg.getWidth(), gg.getHeight());
                g.sprite.flip(false, true);
                this.guiObject = GUIObject.createFromBitmap(1, (int) buttonPoint.x, (int) buttonPoint.y, g);
                this.guiObject.setScale(product.buttonScale);
                this.guiObject.setPosition(buttonPoint.x, buttonPoint.y);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Adds one attached skeleton per key in skeletonsToAttach, each pinned to a bone of the
        // main skeleton.
        if(product.skeletonsToAttach.size() != 0) {
            Object[] bonesList = product.skeletonsToAttach.keys();

            for(int i = 0; i < bonesList.length; i++) {
                attachedSkeletons.add(new SkeletonsToAttach(skeleton, product.skeletonsToAttach.get(bonesList[i])));
            }
        }

        skeleton.update();

        // initialState is matched without regard to case. Values other than "showing" or
        // "minimized" leave product.state as it was.
        if(product.initialState.toLowerCase().equals("showing")) {
            product.state = DynamicIAPProduct.State.SHOWING;
        }else if(product.initialState.toLowerCase().equals("minimized")) {
            product.state = DynamicIAPProduct.State.MINIMIZED;
        }

        // Set to true whatever its value was before load() began.
        ListsToDisposeLists.enabled = true;
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) {
        return false;
    }

    /**
     * Hides the popup without tracking an event. With next set, it shows the oldest queued client
     * without an impression, then removes it from the queue.
     */
    public void minimize(boolean next) {
        slideOffset = 0;
        targetOffset = 0;

        product.state = DynamicIAPProduct.State.MINIMIZED;

        if (next && DynamicConfigClient.pendingClients.size() > 0) {
            ((DynamicIAPClient) DynamicConfigClient.pendingClients.get(0)).showWithImpression(false);
            DynamicConfigClient.pendingClients.remove(0);
        }
    }

    /**
     * Same as minimize, but also records a DISMISS event for this product.
     */
    public void dismiss(boolean next) {
        slideOffset = 0;
        targetOffset = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;

        product.trackEvent(DynamicIAPProduct.EVENTS.DISMISS, product.id);

        if (next && DynamicConfigClient.pendingClients.size() > 0) {
            ((DynamicIAPClient) DynamicConfigClient.pendingClients.get(0)).showWithImpression(false);
            DynamicConfigClient.pendingClients.remove(0);
        }
    }

    /**
     * The order of checks matters. The sentinel x of -999 always dismisses. A hit on the popup's
     * boxes while SHOWING buys or opens the shop. A hit on the button while MINIMIZED reopens the
     * popup. Any other tap while the popup is open dismisses it, so the popup takes all input.
     * Returns true whenever the touch was used.
     */
    public boolean handleTouch(int x, int y) {
        if(x == -999) {
            dismiss(true);

            return true;
        }

        if (collision != null && collision.contains(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {
            if(product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                // The box name is turned into a combo product id via the product's bone mapping;
                // that id selects the combo entry.
                String buttonName = collision.getCollidedBoxName(x, y);
                buttonName = product.getProductIdForBone(buttonName);
                DynamicComboProduct comboProduct = product.comboProducts.get(buttonName);
                // SHOP entries dismiss without advancing the queue and switch to view 515; bought
                // entries only play sound 152.
                if(comboProduct.actionType == DynamicIAPProduct.ActionType.SHOP) {
                    dismiss(false);
                    Game.setView(515);
                }else if(!comboProduct.isPurchased()) {
                    product.purchaseComboProduct(buttonName);
                }else {
                    SoundManager.playSound(152,1f, false);
                }
            }else {
                // Passes the screen centre to the platform before the purchase starts.
                PlatformService.setNativeSetting(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                product.purchase(true);
            }

            return true;
        }

        if (guiObject != null && guiObject.isInside(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {

            show();

            return true;
        }

        if (targetOffset != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            dismiss(true);
            resetStatic();
            return true;
        }

        return false;
    }

    /**
     * Uses the same three tests as handleTouch but never acts. It does not check for the -999
     * sentinel.
     */
    public boolean isTouchInside(int x, int y){
        if (collision != null && collision.contains(x, y)
                && product.state == DynamicIAPProduct.State.SHOWING
        ) {
            return true;
        }

        if (guiObject != null && guiObject.isInside(x, y)
                && product.state == DynamicIAPProduct.State.MINIMIZED) {
            return true;
        }

        if (targetOffset != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            return true;
        }

        return false;
    }

    /**
     * Only SHOWING draws here: a black overlay at alpha 210 over the whole screen, then the
     * skeleton, then the text, then the child skeletons. MINIMIZED draws nothing, since
     * paintMinimized handles that state. Any exception is printed and clears isPainting.
     */
    public void paint(PolygonSpriteBatch g) {
        try{
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                isPainting = true;

                // Dimming Background
                Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);

                // Drawing Skeleton
                SpineSkeleton.paint(g, skeleton.skeleton);


                if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                    // Drawing Price Label
                    if (labelBone != null) {
                        // The price is centred on its bone and turned by the negative of the
                        // bone's world rotation.
                        font.drawCentered(g, priceText, labelBone.getWorldX(), labelBone.getWorldY(), fontScale, -labelBone.getWorldRotationX());
                    }
                    // Drawing Time Label
                    if (buttonBone != null) {
                        timeText = formatTimeLeft(product.remainingTime);
                        if(!hideText) {
                            // The timer is centred on the bone by moving back half its measured
                            // size. The bone's local scale and timerTextScale scale that offset,
                            // and the bone's world scale sets the drawn size. A width of 100 with
                            // scale 1 and timerTextScale 0.5 moves it 25 left.
                            font.drawScaled(g, timeText, buttonBone.getWorldX() - (
                                            font.measureWidth(timeText) *
                                                    buttonBone.getScaleX()) *
                                            product.timerTextScale / 2.0f, buttonBone.getWorldY() - (
                                            font.getLineHeight() *
                                                    buttonBone.getScaleY()) *
                                            product.timerTextScale / 2.0f,
                                    buttonBone.getWorldScaleX() *
                                            product.timerTextScale);
                        }
                    }

                }else {
                    // Each combo entry shows "Purchased" once bought, otherwise its currency and
                    // price. SHOP entries show no label until bought.
                    Object[] comboProductName = product.comboProducts.values();

                    for(int i = 0; i < comboProductName.length; i++) {
                        DynamicComboProduct p = (DynamicComboProduct) comboProductName[i];
                        if(p.isPurchased()) {
                            font.drawCentered(g, "Purchased", ((Bone) comboBones.get(p)).getWorldX(), ((Bone) comboBones.get(p)).getWorldY(), p.textScale, -((Bone) comboBones.get(p)).getWorldRotationX());
                        }else {
                            if(p.actionType != DynamicIAPProduct.ActionType.SHOP) {
                                font.drawCentered(g, p.currency.trim() + ":" + p.price.trim(), ((Bone) comboBones.get(p)).getWorldX(), ((Bone) comboBones.get(p)).getWorldY(), p.textScale, -((Bone) comboBones.get(p)).getWorldRotationX());
                            }
                        }
                    }

                    if(buttonBone != null) {
                        timeText = formatTimeLeft(product.remainingTime);
                        if(!hideText) {
                            // In the combo layout the timer adds the product position to the bone
                            // coordinates and uses comboScale alone, ignoring the bone's scale.
                            font.drawScaled(g, timeText, (buttonBone.getWorldX() + product.positionX) - (comboScale * font.measureWidth(timeText)) / 2.0f, (buttonBone.getWorldY() + product.positionY) - (comboScale * font.getLineHeight()) / 2.0f, comboScale);

                        }
                    }
                }


                // Child skeletons are drawn last, in reverse order, so they sit above the popup
                // and its text.
                for(int i = attachedSkeletons.size() - 1; i >= 0; i--) {
                    ((SkeletonsToAttach) attachedSkeletons.get(i)).paint(g);
                }

            }else if(product.state == DynamicIAPProduct.State.MINIMIZED) {

            }else {
                needsRedraw = true;
                isPainting = false;
            }
        }catch (Exception e){
            isPainting = false;
            System.out.println("IAP paint exception " + e.getMessage());

            e.printStackTrace();
        }

    }
    /**
     * Places the button at the position stored for the current view id, so each screen can put it
     * somewhere else. It then draws the button and the timer on minimizedBone, centred the same
     * way as the popup timer but with minimizedTimerScale.
     */
    public void paintMinimized(PolygonSpriteBatch g) {
        try{
            if(product.state == DynamicIAPProduct.State.MINIMIZED) {
                guiObject.setPosition((float) product.minimizedPositionX.get(GameManager.currentView.getViewId()), (float) product.minimizedPositionY.get(GameManager.currentView.getViewId()));
                isPainting = false;
                guiObject.draw(g);
                if(minimizedBone != null) {

                    timeText = formatTimeLeft(product.remainingTime);
                    if(!hideText) {
                        font.drawScaled(g, timeText, minimizedBone.getWorldX() - (font.measureWidth(timeText) * minimizedBone.getScaleX()) * product.minimizedTimerScale / 2.0f, minimizedBone.getWorldY() - (font.getLineHeight() * minimizedBone.getScaleY()) * product.minimizedTimerScale / 2.0f, minimizedBone.getWorldScaleX() * product.minimizedTimerScale);

                    }
                }
            }
        }catch (Exception e){
            isPainting = false;
            System.out.println("IAP paint exception " + e.getMessage());

            e.printStackTrace();
        }
    }

    public void onShow(){

    }

    /**
     * Reopens from the minimized button. Unlike showWithImpression it leaves slideOffset as it is,
     * which is 0 after minimize or dismiss. It always records an impression with isAutoImpression
     * false.
     */
    public void show() {
        onShow();
        needsRedraw = true;
        targetOffset = product.showOffset;
        product.state = DynamicIAPProduct.State.SHOWING;
        isPainting = true;

        com.taltavik.platform.DictionaryKeyValue map = new com.taltavik.platform.DictionaryKeyValue();
        map.put("isAutoImpression", false);
        product.trackEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, product.id, map);
    }


    /**
     * Used when a queued client gets its turn. It restarts the grow-in from 0 and records an
     * impression only when sendImpression is set.
     */
    public void showWithImpression(boolean sendImpression) {
        needsRedraw = true;

        slideOffset = 0;
        targetOffset = product.showOffset;
        product.state = DynamicIAPProduct.State.SHOWING;
        isPainting = true;

        if (!hasBeenShown) {
            hasBeenShown = true;
        }

        if(sendImpression) {
            com.taltavik.platform.DictionaryKeyValue map = new com.taltavik.platform.DictionaryKeyValue();
            map.put("isAutoImpression", false);
            product.trackEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.id);
        }
    }

    /**
     * Needs more sessions than minSessionCount, so with minSessionCount 2 a session count of 2
     * fails and 3 passes. minLevel must also be below the highest unlockable level. Every storage
     * key must hold exactly its expected string, and a missing key reads as "".
     */
    public boolean shouldShow() {
        if (ExtensionManager.sessionCount <= product.minSessionCount || product.minLevel >= LevelInfo.getMaxUnlockableLevel()) {
            return false;
        }

        Object[] keys = product.storageConditions.keys();

        for(int i = 0; i < keys.length; i++) {
            String condition = product.storageConditions.get((String) keys[i]);
            String name = Storage.getString((String) keys[i], "");

            if(!name.equals(condition)) {
                return false;
            }
        }

        return true;
    }

    /**
     * While SHOWING, slideOffset moves 10% of the way to targetOffset each call and becomes the
     * root bone's scale. Going toward 1 it passes about 0.1, 0.19 and 0.27. The button and child
     * skeletons are updated in every state.
     */
    public void update() {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            slideOffset = Utility.lerp(slideOffset, targetOffset, 0.1f);
            skeleton.skeleton.getRootBone().setScale(slideOffset);
            skeleton.update();
            collision.update();
        }

        if(guiObject != null) {
            guiObject.update();
        }


        for(int i = 0; i < attachedSkeletons.size(); i++) {
            ((SkeletonsToAttach) attachedSkeletons.get(i)).update();
        }

        //Handling for popups if multiple showing
        try
        {
            // A showing client wins over every other showing POPUP client: each one is queued in
            // pendingClients and minimized without advancing the queue. They come back one at a
            // time when this one is minimized or dismissed with next set.
            if (product.state == DynamicIAPProduct.State.SHOWING)
            {
                for (int i = 0; i < DynamicConfigClient.clients.size(); i++)
                {
                    DynamicIAPClient client = (DynamicIAPClient) DynamicConfigClient.clients.get(i);

                    if (client.getProduct().displayType != DynamicIAPProduct.DisplayType.POPUP)
                        continue;

                    if (client != this)
                    {
                        if (client.getProduct().state == DynamicIAPProduct.State.SHOWING)
                        {
                            DynamicConfigClient.pendingClients.add(client);
                            client.minimize(false);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * These are required by AnimationEventListener and ignore every event.
     */
    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    /**
     * A separate looping skeleton that follows one bone of the popup's skeleton. If loading fails,
     * skeleton stays null and the constructor throws at setAnimation; load() does not catch that.
     */
    public static class SkeletonsToAttach implements AnimationEventListener {
        public SpineSkeleton skeleton;
        public Bone bone;
        public float scale;

        public SkeletonsToAttach(SpineSkeleton parent, SkeletonToAttachInfo product) {
            if(product.jsonFile == null || !product.jsonFile.exists()) {
                try{
                    TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));
                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    binary.setScale(product.scale);
                    SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.binaryFile));
                    skeleton = new SpineSkeleton(this, atlas, skeletonData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(product.scale);
                SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.jsonFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            }

            skeleton.setAnimation(product.animationName, true);
            scale = product.scaleMultiplier;
            bone = parent.skeleton.findBone(product.boneName);
        }

        public void paint(PolygonSpriteBatch g) {
            SpineSkeleton.paint(g, skeleton.skeleton);
        }



        /**
         * Moves to the bone's world position and scales by the bone's world scale times the
         * multiplier, so 0.8 and 1.5 give 1.2. It follows the popup's grow-in because the bone
         * inherits the root scale.
         */
        public void update() {
            skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(bone.getWorldScaleX() * scale, bone.getWorldScaleY() * scale);
            skeleton.update();
        }

        /**
         * These are required by AnimationEventListener and do nothing.
         */
        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int i) {

        }
    }
}
