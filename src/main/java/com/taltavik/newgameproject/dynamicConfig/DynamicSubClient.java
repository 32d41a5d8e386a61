/*
 * Runs a subscription offer popup. It loads a Spine popup skeleton, plus one card skeleton for
 * each configured subscription. It asks the store for prices and existing purchases on a
 * background thread and draws a price, "BUY" or "ACTIVE" on each card. load builds the popup,
 * button, attached skeletons and cards, then a thread waits for shop data and a current view
 * before processProducts fills SubscriptionPurchaseManager.subscriptionItems and marks purchased
 * cards. Touches either close the popup, open it from its minimized button, or go to every card's
 * onClick. Card atlases come from a static reference-counted cache that clearClients disposes and
 * resets, together with the shared activeSubCards list.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicComboProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SubData;

public class DynamicSubClient extends DynamicIAPClient {
    /**
     * Static and shared by all instances: getSubscriptionsText rebuilds it from the purchased
     * cards, and onClick reads its size right after that rebuild.
     */
    public static ArrayList activeSubCards = new ArrayList();


    /**
     * Maps an atlas file path to an AtlasReference, so cards built from the same atlas file share
     * one TextureAtlas.
     */
    public static DictionaryKeyValue atlasCache = new DictionaryKeyValue();
    /**
     * Filled by the SubCard constructor under the keys "monthly", "weekly" and "yearly", chosen
     * from the product id; onClick reads the "monthly" and "yearly" entries to block buying a
     * shorter plan.
     */
    public DictionaryKeyValue subCardsByKey = new DictionaryKeyValue();
    /**
     * The popup skeleton; every card's anchor bone belongs to it, so it must be updated before the
     * cards each frame.
     */
    public SpineSkeleton skeleton2;
    /**
     * Stays null until load runs; paint and update check for null or empty before touching it.
     */
    public ArrayList subCards;

    public DynamicSubProduct subProduct;
    /**
     * The same object is cast both to DynamicIAPProduct for the base class and to
     * DynamicSubProduct for subProduct, so it must be a DynamicSubProduct or the constructor
     * throws ClassCastException.
     */
    public DynamicSubClient(Object object) {
        super((DynamicIAPProduct)object);
        isPainting = false;
        subProduct = (DynamicSubProduct)object;
        isDirty = true;
    }
    /**
     * Static entry point called from the polling thread started in load.
     */
    public static void handleProducts(DynamicSubClient subClient, String[] names){
        subClient.processProducts(names);
    }

    /**
     * Queries the store for the given ids, records a display price for each product found, and
     * marks matching cards purchased when the store reports a purchase. Null entries are skipped.
     * One exception anywhere stops the rest of the loop, and it is only printed.
     */
    public final void processProducts(String[] names) {
        try {
            IAPProduct[] products = IAP.getProducts(names);
            for (int i = 0; i < products.length; i++) {
                if (products[i] != null) {
                    // Drop a trailing ".00" from the displayed price
                    if (products[i].price.endsWith(".00")) {
                        // Example: "9.00" has length 4, so substring(0, 1) gives "9".
                        products[i].price = products[i].price.substring(0, products[i].price.length() - 3);
                    }
                    // Stores currency followed by the price with "$" removed, e.g. currency "USD"
                    // and price "4.99" give "USD4.99"; SubCard.paint shows this value in place of
                    // "BUY".
                    SubscriptionPurchaseManager.subscriptionItems.put(products[i].productId, products[i].currency + (products[i].price.replace("$","")));

                    if (products[i].purchase != null) {
                        for (int j = 0; j < subCards.size(); j++) {

                            if (((SubCard) subCards.get(j)).data.productId.equals(products[i].productId)) {
                                ((SubCard) subCards.get(j)).purchased = true;
                                // The stored value is tested with contains, so the check is a
                                // substring match; an id that is part of a longer stored id also
                                // counts as found.
                                String checkPurchased = Storage.get("dynamicSubPurchased", "");
                                logSub("SUB_TEST cachin ");
                                if(!checkPurchased.contains(((SubCard) subCards.get(j)).data.productId))
                                {
                                    logSub("SUB_TEST cachin ID: "+((SubCard) subCards.get(j)).data.productId);
                                    // Only reached for purchases whose id is not in the stored
                                    // string; showConfirmation marks the card again and hands the
                                    // purchase to SubscriptionPurchaseManager.
                                    showConfirmation(((SubCard) subCards.get(j)).data.productId);
                                }
                            }
                        }
                    }

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logSub(String str) { //sub test
        System.out.println("SUB TES   " + str);
    }

    /**
     * Resets the static state shared by all clients: empties the client list, disposes every
     * cached atlas and empties activeSubCards.
     */
    public static void clearClients() {
        if(DynamicConfigClient.clients != null)
            DynamicConfigClient.clients.clear();

        if(atlasCache != null)
        {
            Object[] arr = atlasCache.keys();
            for (int i = 0; i < arr.length; i++) {
                String key = String.valueOf(arr[i]);


                // Disposes each atlas whatever its refCount, so any card still holding that atlas
                // must not be drawn after this call.
                AtlasReference ref = (AtlasReference)  atlasCache.get(key);
                if(ref != null)
                    if(ref.atlas != null)
                        try {
                            ref.atlas.dispose();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
            }
            atlasCache.clear();
        }
        // A fresh dictionary replaces the cleared one; this line also creates a cache when
        // atlasCache was null.
        atlasCache = new DictionaryKeyValue();

        // Keeps activeSubCards non-null for later calls to getSubscriptionsText and onClick.
        if (activeSubCards == null)
            activeSubCards = new ArrayList();
        else activeSubCards.clear();
    }



    //region Card Container
    public class SubCard implements AnimationEventListener
    {
        /**
         * Settings for this card; onClick, paint and the constructor read its product id,
         * animation names, bone names and texts.
         */
        public SubData data;
        public SpineSkeleton skeleton;
        public String atlasPath;
        public CollisionSpine collision;
        public Bone anchorBone;
        /**
         * Hashes of the SubData animation names; animationStateCompleteOfSkeleton compares its
         * argument with pressAnimId.
         */
        public int pressAnimId;
        public int idleAnimId;
        public int completeAnimId;

        /**
         * Overwritten on every paint, so this initial value is never drawn on its own.
         */
        public String buttonText = "BUY";
        /**
         * Replaced in the constructor when SubData names its own bounding box.
         */
        public String boundingBoxName = "boundingbox";
        public DictionaryKeyValue properties = new DictionaryKeyValue();
        public Bone textBone;
        public String period;
        /**
         * Set by processProducts and showConfirmation; decides the "ACTIVE" label and whether
         * onClick buys.
         */
        public boolean purchased;

        /**
         * Builds the card skeleton from the product's card files, with textures from the shared
         * atlas cache, which adds one to that atlas's refCount. All cards use the same card files
         * and differ only by their SubData and anchor bone.
         */
        public SubCard(SubData data,Bone anchorBone)
        {
            this.data = data;
            atlasPath = product.cardAtlasFile.getAbsolutePath();
            TextureAtlas atlas = getAtlas(atlasPath);
            // The JSON path is used only when cardJsonFile exists; otherwise the binary file is
            // read instead.
            if(product.cardJsonFile == null || !product.cardJsonFile.exists()) { // Check if skeleton json exists
                try
                {
                    SkeletonBinary in = new SkeletonBinary(atlas);
                    in.setScale(product.skeletonScale);
                    SkeletonData skeletonData = in.readSkeletonData(new FileHandle(product.cardBinaryFile));
                    skeleton = new SpineSkeleton(this,atlas,skeletonData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                SkeletonJson skeletonJson = new SkeletonJson(atlas);
                skeletonJson.setScale(product.skeletonScale);
                SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.cardJsonFile));
                skeleton = new SpineSkeleton(this,atlas,skeletonData);
            }
            pressAnimId = PlatformService.hashString(data.pressAnimation);
            idleAnimId = PlatformService.hashString(data.idleAnimation);
            completeAnimId = PlatformService.hashString(data.completeAnimation);
            // The press animation plays first; when it completes, the listener switches the card
            // to its looping complete animation.
            skeleton.playAnimation(pressAnimId,1);
            this.anchorBone = anchorBone;
            textBone = skeleton.skeleton.findBone(data.textBoneName);
            this.boundingBoxName = (data.boundingBoxName != null)?data.boundingBoxName:this.boundingBoxName;
            collision = new CollisionSpine(skeleton.skeleton);
            // Period is picked from substrings of the product id, checked in this order: "month",
            // then "week", then "year" or "annual". An id matching none leaves period null and
            // adds no key to subCardsByKey.
            if (data.productId.contains("month")) {
                period = "Monthly";
                subCardsByKey.put("monthly", this);
            }
            else if (data.productId.contains("week")) {
                period = "Weekly";
                subCardsByKey.put("weekly", this);
            }
            else if (data.productId.contains("year") || data.productId.contains("annual")) {
                period = "Annual";
                subCardsByKey.put("yearly", this);
            }
        }

        /**
         * x and y are tested against the card's collision boxes, so a touch acts only when the box
         * hit is this card's bounding box.
         */
        public void onClick(int x,int y){

            if(collision.getCollidedBoxName(x,y).equals(boundingBoxName)) {
                if(purchased)
                {
                    SoundManager.playSound(152,1,false);
                }
                else {
                    // Refreshes the list of active subscriptions
                    getSubscriptionsText();
                    // Blocks buying a shorter plan while a longer one is owned: weekly when
                    // monthly or yearly is purchased, and monthly when yearly is purchased.
                    if(data.productId.contains("weekly") && (((SubCard) subCardsByKey.get("monthly")).purchased || ((SubCard) subCardsByKey.get("yearly")).purchased))
                    {
                        SoundManager.playSound(152,1,false);
                        PlatformService.showOkDialog("Subscription Already Active", "You already have " + getSubscriptionsText() + " active.");
                    }
                    else if(data.productId.contains("monthly") && ((SubCard) subCardsByKey.get("yearly")).purchased)
                    {
                        SoundManager.playSound(152,1,false);
                        PlatformService.showOkDialog("Subscription Already Active", "You already have " + getSubscriptionsText() + " active.");
                    }
                    else {
                        Game.playSplashSound();
                        // activeSubCards was rebuilt just above. Reaching here means this card is
                        // not purchased but some other card may be, so the user is asked to
                        // confirm first.
                        if(activeSubCards.size()>0)
                        {

                            // Example: with Weekly and Annual active, the text reads "Your Weekly
                            // and Annual subscriptions are already active."; with one active, the
                            // singular form below is used.
                            String txt = "Your "+getSubscriptionsText()+" are already active. Do you still want to proceed?";
                            if(activeSubCards.size()==1)
                                txt = "Your "+getSubscriptionsText()+" is already active. Do you still want to proceed?";
                            ExtensionGDX.instance.showDialog("Subscription Already Active",txt,
                                    true,new DialogBoxButtonInfo("Cancel",new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }),new DialogBoxButtonInfo("Proceed",new Runnable() {
                                        @Override
                                        public void run() {
                                            // After the confirmation dialog the purchase starts on
                                            // a new thread, while the branch with no active
                                            // subscription calls product.purchase on the calling
                                            // thread.
                                            Thread thread =     new Thread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    product.purchase(data.productId);
                                                }
                                            });
                                            thread.start();
                                        }
                                    }));
                        }
                        else
                        product.purchase(data.productId);
                    }
                }

            }

        }
        /**
         * Keeps the card pinned to its anchor bone: the root bone takes the anchor's world scale
         * and the skeleton takes its world position. The collision boxes are refreshed after the
         * frame so taps match what is drawn.
         */
        public void update() {
            skeleton.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX(), anchorBone.getWorldScaleY());
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.updateFrame();

            collision.update();

        }
        /**
         * Draws the skeleton, then the button label centred on textBone: "ACTIVE" when purchased,
         * else the stored price, else "BUY". x is the bone's x minus half the scaled text width.
         */
        public void paint(PolygonSpriteBatch spriteBatch)
        {
            SpineSkeleton.render(spriteBatch,skeleton.skeleton);

            if (!purchased) {
                buttonText = "BUY";
                String sText = (String) SubscriptionPurchaseManager.subscriptionItems.get(data.productId);
                if (sText == null) {
                    font.drawScaledXY(spriteBatch, buttonText, textBone.getWorldX() - font.measureWidth(buttonText) * textBone.getScaleX() / 2f, textBone.getWorldY() - font.getLineHeight() * textBone.getScaleY() / 2f,
                            textBone.getScaleX(), textBone.getScaleY());
                } else {
                    buttonText = sText;
                    font.drawScaledXY(spriteBatch, buttonText, textBone.getWorldX() - font.measureWidth(buttonText) * textBone.getScaleX() / 2f, textBone.getWorldY() - font.getLineHeight() * textBone.getScaleY() / 2f,
                            textBone.getScaleX(), textBone.getScaleY());
                }
            }
            else {
                buttonText = "ACTIVE";
                font.drawScaledXY(spriteBatch, buttonText, textBone.getWorldX() - font.measureWidth(buttonText) * textBone.getScaleX() / 2f, textBone.getWorldY() - font.getLineHeight() * textBone.getScaleY() / 2f,
                        textBone.getScaleX(), textBone.getScaleY());

            }
            // Draws each extra bone text; offsetPercent sets how far the text shifts back from the
            // bone. Example: text width 100, bone scale 1, info.scale 2 and offsetPercent 50 give
            // an x shift of 100 * 1 * 2 * 0.5 = 100, half of the drawn width of 200.
            Object[] keys = data.boneTexts.keys();
            for (int i = 0; i < keys.length; i++)
            {
                String name = String.valueOf(keys[i]);
                SubData.BoneInfo info = data.boneTexts.get(name);
                font.drawScaledXY(spriteBatch,info.text,
                        skeleton.skeleton.findBone(name).getWorldX() - (font.measureWidth(info.text) * skeleton.skeleton.findBone(name).getScaleX() * info.scale * (info.offsetPercent/100f)),
                        skeleton.skeleton.findBone(name).getWorldY() - (font.getLineHeight() * skeleton.skeleton.findBone(name).getScaleY() * info.scale * (info.offsetPercent/100f)),
                        skeleton.skeleton.findBone(name).getScaleX() *  info.scale, skeleton.skeleton.findBone(name).getScaleY() *  info.scale);


            }

        }
        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {}

        @Override
        public void animationStateCompleteOfSkeleton(int i) {
            // Only the end of the press animation is handled; the complete animation then loops.
            if(pressAnimId == i) {
                skeleton.setAnimation(completeAnimId, true);
            }
        }
        @Override
        public void animationInterruptedOfSkeleton(int i, int i2) {

        }
    }


    /**
     * Rebuilds activeSubCards from the purchased cards in subCards order and joins their periods
     * into a phrase. Example: Weekly, Monthly and Annual give "Weekly, Monthly and Annual
     * subscriptions". One card gives "Monthly subscription", and none gives " subscriptions".
     */
    public String getSubscriptionsText() {
        activeSubCards.clear();

        for (int i = 0; i < subCards.size(); i++) {
            if(((SubCard)subCards.get(i)).purchased)
            {
                activeSubCards.add(((SubCard)subCards.get(i)));
            }
        }

        String str = "";

        for (int i = 0; i < activeSubCards.size(); i++) {
            String str2 = ((SubCard)activeSubCards.get(i)).period;
            try {
                str += str2;
                // ", " goes after every period except the last two, and " and " after the
                // next-to-last one.
                if (i < activeSubCards.size() - 2) {
                    str += ", ";
                } else if (i == activeSubCards.size() - 2) {
                    str += " and ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (activeSubCards.size() == 1) {
            str += " subscription";
        } else str += " subscriptions";


        return str;
    }
    //endregion


    //region Load
    @Override
    public void showConfirmation(String productID) {
        // Marks the matching card purchased and takes its period and duration. If the server time
        // can be fetched, it passes the reward message and subscription info to
        // SubscriptionPurchaseManager.processPurchase. When fetchServerTime returns -1, nothing is
        // processed, but the card stays marked purchased.
        String period = "";
        int days = 0;
        try {
            for (int i = 0; i < subCards.size(); i++) {
                if (((SubCard) subCards.get(i)).data.productId.equals(productID)) {
                    ((SubCard) subCards.get(i)).purchased = true;
                    period = ((SubCard) subCards.get(i)).data.period;
                    days = ((SubCard) subCards.get(i)).data.durationDays;
                }
            }
            long serverTime = PlatformService.fetchServerTime();
            if (serverTime != -1) {
                SubscriptionPurchaseManager.subscriptionRenewing = true;
                SubscriptionPurchaseManager.processPurchase(serverTime,serverTime,super.product.getRewardMessage(productID),subProduct.getSubscriptionInfo(productID),productID,period,true,0,days);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both getters return the same product; isSpecialOffer is not used.
     */
    @Override
    public DynamicIAPProduct getProduct() {
        return product;
    }

    @Override
    public DynamicIAPProduct getProductFor(boolean isSpecialOffer) {
        return product;
    }

    @Override
    public String formatTimeLeft(long timeToDisplay) {
        // With fewer than 5 chances it shows chances minus one, e.g. 3 gives "Chances left : 2".
        // Otherwise timeToDisplay is read as milliseconds.
        if(product.chances < 5)
            return "Chances left : "+(product.chances - 1);

        // Example: 93,784,000 ms gives 93,784 s, so 26 h, 3 min and 4 s, shown as "1D:2H".
        // 3,725,000 ms gives "1h:2m", 45,000 ms gives "45s", and zero or less gives "Last Chance".
        int sec = (int) (timeToDisplay/1000);
        int hr = 0,min = 0;
        hr = sec/3600;
        min = (sec - hr*3600)/60;
        sec = sec - (hr*3600 + min*60);

        if((hr/24) == 0)
        {
            if(hr==0)
            {
                if(min == 0)
                {
                    if(sec<=0)
                        return "Last Chance";
                    return sec+"s";
                }

                return min+"m:"+ sec+"s";
            }
            else return hr+"h:"+ min+"m";
        }
        else return (hr/24)+"D:"+ (hr + (-24*(hr/24)))+"H";
    }

    @Override
    public void load() {
        // Builds the popup skeleton, collision, font, button, attached skeletons and cards, then
        // starts the store query. It also sets the initial state, so it must run before update or
        // paint.
        Point offset = new Point();
        Point buttonOffset = new Point();
        offset.x = product.posX;
        offset.y = product.posY;
        targetOffset = product.showOffset;
        comboScale = product.timerScale;
        fontScale = product.priceScale;
        // The popup atlas is created directly and not through atlasCache, so clearClients does not
        // dispose it.
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.popupAtlasFile));
        // Whether cardJsonFile exists decides if the popup is read from popupJsonFile or from
        // popupBinaryFile.
        if(product.cardJsonFile == null || !product.cardJsonFile.exists()) { // Check if skeleton json exists
            try
            {
                SkeletonBinary in = new SkeletonBinary(atlas);
                in.setScale(product.skeletonScale);
                SkeletonData skeletonData = in.readSkeletonData(new FileHandle(product.popupBinaryFile));
                skeleton2 = new SpineSkeleton(this,atlas,skeletonData);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            skeletonJson.setScale(product.skeletonScale);
            SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.popupJsonFile));
            skeleton2 = new SpineSkeleton(this,atlas,skeletonData);
        }


        skeleton2.setListener(this);
        skeleton2.skeleton.setPosition(offset.x,offset.y);
        skeleton2.setAnimationByName(product.popupAnimation,true);
        // The popup collision is where isTouchInside looks for a box whose name contains "close".
        collision = new CollisionSpine(skeleton2.skeleton);
        try {
            // The value of ListsToDisposeLists.enabled is saved before reading the cached font and
            // restored afterwards.
            boolean orignal = ListsToDisposeLists.enabled;
            font = GuiViewAssetCacher.font;
            ListsToDisposeLists.enabled = orignal;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // buttonOffset is still (0, 0) here; paintMinimized later places the button per view.
        initButton(buttonOffset);

        // Attached skeletons are added before the first updateFrame so they see the popup bones at
        // their posed positions.
        attachSkeletons();
        skeleton2.updateFrame();

        // Cards are built in subscription key order, and names holds their product ids at the same
        // indexes for the store query.
        subCards = new ArrayList();
        Object[] keys = subProduct.subscriptions.keys();
        final String[] names = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
        {
            SubData data = subProduct.subscriptions.get(String.valueOf(keys[i]));
            subCards.add(new SubCard(data,skeleton2.skeleton.findBone(data.anchorBoneName)));
            names[i] = data.productId;
        }

        // Wait until the shop data and a view exist before querying the store
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
               // Polls once a second with no timeout; an interrupt is only printed and the loop
               // keeps waiting.
               while (InformationCenter.informationMap == null ){
                   try {
                       Thread.sleep(1000);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }

               while (GameManager.currentView == null){
                   try {
                       Thread.sleep(1000);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }


               // Runs on this background thread, so card purchased flags and subscriptionItems
               // change while the render thread reads them.
               handleProducts(DynamicSubClient.this,names);

               // Refreshes the view so prices and purchase states loaded by the query are shown.
               GameView view = GameManager.currentView;
               if(view != null)
                   view.refresh();
            }
        });

        t.start();

        // initialState is compared case-insensitively; any other value leaves product.state as it
        // was.
        if (product.initialState.toLowerCase().equals("showing"))
            product.state = DynamicIAPProduct.State.SHOWING;
        else if (product.initialState.toLowerCase().equals("minimized"))
            product.state = DynamicIAPProduct.State.MINIMIZED;

    }
    /**
     * Wraps each configured attachment around the popup skeleton; paint and update drive them
     * every frame.
     */
    public final void attachSkeletons() {
        if(product.skeletonsToAttach.size() != 0)
        {
            Object[] keys = product.skeletonsToAttach.keys();
            for (int i = 0; i < keys.length; i++)
            {
                attachedSkeletons.add(new DynamicIAPClient.SkeletonsToAttach(skeleton2,product.skeletonsToAttach.get(keys[i])));
            }
        }

    }
    /**
     * With no button atlas file, the button is a static image. Otherwise it is an animated Spine
     * skeleton, read as JSON when buttonJsonFile exists and as binary otherwise. Any exception is
     * printed and leaves guiObject as it was.
     */
    public final void initButton(Point offset){

        try {
            if (!product.buttonAtlasFile.exists()) {
                Bitmap bitmap = new Bitmap();
                Texture texture = new Texture(new FileHandle(product.buttonImageFile));
                bitmap.texture = texture;
                bitmap.sprite = new Sprite(texture, 0, 0, texture.getWidth(), bitmap.texture.getHeight());
                // The sprite is flipped vertically when the image is loaded.
                bitmap.sprite.flip(false, true);
                guiObject = GUIObject.createFromBitmap(1, (int) offset.x, (int) offset.y, bitmap);
                guiObject.setScale(product.buttonScale);
                guiObject.setPosition(offset.x, offset.y);
            } else {
                SpineSkeleton skeleton = null;
                TextureAtlas atlas = new TextureAtlas(new FileHandle(product.buttonAtlasFile));
                if (product.buttonJsonFile == null || !product.buttonJsonFile.exists()) { // Check if skeleton json exists
                    try {
                        SkeletonBinary in = new SkeletonBinary(atlas);
                        // The skeleton is loaded already scaled by buttonSkeletonScale times
                        // buttonScale, so no setScale call follows in this branch.
                        in.setScale(product.buttonSkeletonScale * product.buttonScale);
                        SkeletonData skeletonData = in.readSkeletonData(new FileHandle(product.buttonBinaryFile));
                        skeleton = new SpineSkeleton(this, atlas, skeletonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SkeletonJson skeletonJson = new SkeletonJson(atlas);
                    skeletonJson.setScale(product.buttonSkeletonScale * product.buttonScale);
                    SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.buttonJsonFile));
                    skeleton = new SpineSkeleton(this, atlas, skeletonData);
                }
                String[] names = new String[]{"press", "idle", "press", "idle"};
                guiObject = GUIObjectAnimated.createWithSkeleton(PlatformService.hashString(product.id), skeleton, 0, 0, names, this);
                // minimizedBone is where paintMinimized draws the timer text; it stays null when
                // no bone name is configured.
                if(product.minimizedTextBoneName != null)
                {
                    try {
                        minimizedBone = skeleton.skeleton.findBone(product.minimizedTextBoneName);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    //endregion

    //region Events

    public static TextureAtlas getAtlas(String path)
    {
        return loadAtlas(path);
    }
    /**
     * refCount goes up on every loadAtlas call; clearClients disposes the atlas whatever its
     * count.
     */
    public static class AtlasReference{
        public TextureAtlas atlas;
        public int refCount = 0;
    }
    /**
     * The first request for a path creates the atlas and caches it, and later requests return that
     * same instance.
     */
    public static TextureAtlas loadAtlas(String path)
    {
        AtlasReference ref = (AtlasReference) atlasCache.get(path);
        if(ref == null)
        {
            ref = new AtlasReference();
            ref.atlas = new TextureAtlas(new FileHandle(path));
            atlasCache.put(path,ref);
        }
        ref.refCount++;
        return ref.atlas;
    }


    /**
     * Both handlers return false without acting; touches are handled in handleTouch and
     * isTouchInside.
     */
    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) { return false; }
    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) { return false; }

    @Override
    public void dismiss(boolean homeButtonPressed) {
        // Zeroing both offsets makes update scale the popup root to 0 if it is shown again before
        // targetOffset is reset.
        slideOffset = 0;
        targetOffset = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;

        // Only a home-button dismissal shows the first queued popup, then removes it from
        // pendingClients.
        if (homeButtonPressed && DynamicConfigClient.pendingClients.size() > 0)
        {
            ((DynamicIAPClient) DynamicConfigClient.pendingClients.get(0)).showWithImpression(false);
            DynamicConfigClient.pendingClients.remove(0);
        }

        product.trackEvent(DynamicIAPProduct.EVENTS.DISMISS,product.id);
    }

    @Override
    public boolean handleTouch(int x, int y) {
        // An x of -999 is a signal to dismiss as if the home button were pressed, not a real
        // touch.
        if (x == -999) {
            dismiss(true);
            return true;
        }
        // While showing, every touch is consumed; while minimized, only touches inside the button
        // are.
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            return true;
        } else return guiObject != null && guiObject.isInside(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED;
    }
    @Override
    public boolean isTouchInside(int x, int y) {
        // While showing, a hit on a box whose name contains "close" dismisses the popup. Any other
        // touch goes to every card, and each card checks its own bounding box.
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            if (collision.getCollidedBoxName(x, y).contains("close")){
                Game.playSplashSound();
                dismiss(true);
            }
            else {
                for (int i = 0; i < subCards.size(); i++){
                    ((SubCard)subCards.get(i)).onClick(x,y);
                }
            }
            return true;
        } else if (collision != null && collision.contains(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {
            return true;
        } else if (guiObject != null && guiObject.isInsideBounds(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            onShow();
            needsRedraw = true;
            targetOffset = product.showOffset;
            product.state = DynamicIAPProduct.State.SHOWING;
            isPainting = true;
            showWithImpression(true);
            return true;
        }
        return (targetOffset != 0 && product.state == DynamicIAPProduct.State.SHOWING);
    }

    //endregion
    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        try {
            // Nothing is drawn until load has built the cards.
            if(subCards == null || subCards.size() == 0)
                return;
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                isPainting = true;
                SpineSkeleton.render(spriteBatch,skeleton2.skeleton);

                // Non-combo offers draw one price and a timer on their bones; combo offers draw a
                // label for each combo product at its bone in comboBones.
                if (product.displayType != DynamicIAPProduct.DisplayType.COMBO){
                    if (labelBone != null) {
                        font.drawCentered(spriteBatch, priceText, labelBone.getWorldX(), labelBone.getWorldY(), fontScale, -labelBone.getWorldRotationX());
                    }
                    if (buttonBone != null) {
                        timeText = formatTimeLeft(product.timeLeft);
                        if(!hideText)font.drawScaled(spriteBatch, timeText, (buttonBone.getWorldX() - (font.measureWidth(timeText) * buttonBone.getScaleX() * product.timerScale) / 2),
                                (buttonBone.getWorldY() - (font.getLineHeight() * buttonBone.getScaleY() * product.timerScale) / 2), buttonBone.getWorldScaleX() * product.timerScale);
                    }
                } else {
                    Object keySet[] = product.comboProducts.keys();
                    for (int i = 0; i < keySet.length; i++) {
                        // The keys of comboProducts are the DynamicComboProduct objects
                        // themselves.
                        DynamicComboProduct comboProduct = (DynamicComboProduct) keySet[i];
                        if (comboProduct.isPurchased())
                            font.drawCentered(spriteBatch, "Purchased", ((Bone) comboBones.get(comboProduct)).getWorldX(), ((Bone) comboBones.get(comboProduct)).getWorldY(), comboProduct.textScale, -((Bone) comboBones.get(comboProduct)).getWorldRotationX());
                        else if(comboProduct.actionType != DynamicIAPProduct.ActionType.SHOP)
                            font.drawCentered(spriteBatch, comboProduct.title.trim()+":"+comboProduct.price.trim(), ((Bone) comboBones.get(comboProduct)).getWorldX(), ((Bone) comboBones.get(comboProduct)).getWorldY(), comboProduct.textScale, -((Bone) comboBones.get(comboProduct)).getWorldRotationX());
                    }
                    if (buttonBone != null) {
                        timeText = formatTimeLeft(product.timeLeft);
                        if(!hideText)font.drawScaled(spriteBatch, timeText, (buttonBone.getWorldX() + product.posX - (comboScale * font.measureWidth(timeText) / 2)),
                                (buttonBone.getWorldY() + product.posY - (comboScale * font.getLineHeight() / 2)), comboScale);
                    }
                }

                // Attached skeletons are drawn from last to first, and before the cards so the
                // cards appear on top.
                for (int i = attachedSkeletons.size() - 1; i >= 0; i--)
                {
                    ((SkeletonsToAttach)attachedSkeletons.get(i)).paint(spriteBatch);
                }

                for (int i = 0; i < subCards.size(); i++) {
                    ((SubCard)subCards.get(i)).paint(spriteBatch);
                }
            } else if (product.state == DynamicIAPProduct.State.MINIMIZED) {

            } else {
                // Any state other than SHOWING or MINIMIZED asks for a redraw and clears
                // isPainting.
                needsRedraw = true;
                isPainting = false;
            }
        } catch (Exception e) {
            isPainting = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }

    }
    @Override
    public void paintMinimized(PolygonSpriteBatch spriteBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                // Position and scale of the minimized button are looked up for the current view's
                // id each frame.
                guiObject.setPosition(product.minimizedX.get(GameManager.currentView.getViewId()), product.minimizedY.get(GameManager.currentView.getViewId()));
                guiObject.setScale(product.minimizedScale.get(GameManager.currentView.getViewId()));
                isPainting = false;
                guiObject.draw(spriteBatch);
                if (minimizedBone != null) {
                    timeText = formatTimeLeft(product.timeLeft);
                    if(!hideText)font.drawScaled(spriteBatch, timeText, (minimizedBone.getWorldX() - (font.measureWidth(timeText) * minimizedBone.getScaleX() * product.minimizedTextScale) / 2),
                            (minimizedBone.getWorldY() - (font.getLineHeight() * minimizedBone.getScaleY() * product.minimizedTextScale) / 2), minimizedBone.getWorldScaleX() * product.minimizedTextScale);
                }
            }
        } catch (Exception e) {
            isPainting = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void update() {
            // slideOffset jumps straight to targetOffset and is used as the popup root scale, so
            // an offset of 0 draws the popup at zero size.
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                slideOffset = targetOffset;
                skeleton2.skeleton.getRootBone().setScale(slideOffset);
                skeleton2.updateFrame();

                collision.update();
            }
            if (guiObject != null) {
                guiObject.onTouched();
            }
            for (int i = 0; i < attachedSkeletons.size(); i++)
            {
                ((SkeletonsToAttach)attachedSkeletons.get(i)).update();
            }

        // Cards update after skeleton2.updateFrame so their anchor bones' world transforms are
        // current.
        if(subCards != null && subCards.size() != 0) {
            for (int i = 0; i < subCards.size(); i++)
            {
                ((SubCard)subCards.get(i)).update();
            }

            try {
                // While this popup shows, any other client whose POPUP product is also showing is
                // queued in pendingClients and minimized; a home-button dismiss later shows the
                // first one queued.
                if(product.state == DynamicIAPProduct.State.SHOWING) {
                    for (int i = 0; i < DynamicConfigClient.clients.size(); i++) {
                        DynamicIAPClient dynamicIAPClient = (DynamicIAPClient) DynamicConfigClient.clients.get(i);
                        if(dynamicIAPClient.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && dynamicIAPClient.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                            DynamicConfigClient.pendingClients.add(dynamicIAPClient);
                            dynamicIAPClient.minimize(false);
                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
