/*
 * Draws a text decoration linked to a shop button: up to three label lines plus price, badge or
 * level icons, with the mode picked from the entity's "data" attribute. The constructor parses
 * that mode and loads the icons. `init` links the button and fills the labels. Each `refresh`
 * re-parses the mode, rebuilds the labels and then places them, because several layouts measure
 * the label text or read the button's collider. `render` draws the labels at the computed points
 * and then the icons. The icon bitmaps are shared static `BitmapCacher` entries rather than owned
 * copies.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonPurchaseAndUnlock;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationTextUnlockInfo extends DecorationText {
    
    /**
     * Anchor points for the first, second and third label rows; `drawIcons` also uses their y
     * values to centre icons on the same rows.
     */
    public Point firstPoint;
    public Point secondPoint;
    public Point thirdPoint;
    public GUIButtonAbstract button;
    public Bitmap iconBitmap;
    public Bitmap badgeBitmap;
    public String firstLabel;
    public String secondLabel;

    /**
     * Set only in the CALCULATE mode; `render` skips it while it or `thirdPoint` is null.
     */
    public String thirdLabel;
    public int type;
    public int rank;
    /**
     * Multiplier applied to the second label's scale only; the LOCK layout sets it to 2, and
     * PRICE_UNLOCK resets it to 1.
     */
    public int lineScale = 1;
    /**
     * Scale used for drawing icons and for spacing labels to the right of the badge; the PURCHASE
     * layout raises it to 0.6.
     */
    public float iconScale = .5f;
    /**
     * Layout modes chosen by `parseType`; if no key matches, `type` stays 0 and no mode branch in
     * the label, layout or icon code runs.
     */
    private static final int PRICE_UNLOCK = 1;
    private static final int PURCHASE = 2;
    private static final int CALCULATE = 3;
    private static final int LOCK = 4;
    public String dataKey;
    public boolean disposing = false;

    public DecorationTextUnlockInfo(EntityMapInfo e) {
        super(e);
        this.dataKey = e.attributes.getOrDefault("data", null);
        // The first two points exist from the start so `render` has somewhere to draw before a
        // layout pass runs; `thirdPoint` stays null until the CALCULATE layout.
        this.firstPoint = new Point();
        this.secondPoint = new Point();
        parseType();
        loadBitmaps(true);
        setScale(e.scale[0], e.scale[1]);
    }

    @Override
    public void dispose() {
        // A call that arrives while disposal is already running returns at once; the flag is
        // cleared at the end, so a later call runs the full disposal again.
        if(disposing)
        {
            return;
        }
        disposing = true;
        if (this.firstPoint != null) {
            this.firstPoint.dispose();
        }
        this.firstPoint = null;

        if (this.secondPoint != null) {
            this.secondPoint.dispose();
        }
        this.secondPoint = null;

        if (this.thirdPoint != null) {
            this.thirdPoint.dispose();
        }
        this.thirdPoint = null;

        // The button is the linked entity adopted in `init`/`refresh`, and it is disposed together
        // with this decoration.
        if (this.button != null) {
            this.button.dispose();
        }
        this.button = null;

        // Both bitmaps are shared BitmapCacher entries, so only the references are dropped here.
        this.iconBitmap = null;

        this.badgeBitmap = null;


        super.dispose();
        disposing = false;
    }

    /**
     * Rank 0 gets the plain price icon and any other rank gets the rank price icon; each is loaded
     * once into a static `BitmapCacher` field and reused by every instance.
     */
    public Bitmap getBadgeBitmap() {
        if (this.rank == 0) {
            if (BitmapCacher.priceIcon == null) {
                BitmapCacher.priceIcon = GUIData.getItemImage("PC");
            }
            return BitmapCacher.priceIcon;
        } else {
            if (BitmapCacher.rankPriceIcon == null) {
                BitmapCacher.rankPriceIcon = GUIData.getItemImage("RC");
            }
            return BitmapCacher.rankPriceIcon;
        }

    }


    /**
     * PURCHASE draws the icon (or, at rank 2, the selected item's level as text) on the first row
     * and the badge on the second; CALCULATE draws the badge on the second row and the icon on the
     * third. Each icon is centred vertically on its row: a 64-pixel-high icon at `iconScale` 0.6
     * starts 19.2 pixels above the row's y.
     */
    public void drawIcons(PolygonSpriteBatch g, Point offset) {
        if (this.type == PURCHASE) {
            if (this.rank == 2) {

                String level = "" + InformationCenter.getItemLevel(GUIData.getSelectedItem());
                // The level text is centred on half the badge's scaled width, so it sits over the
                // spot where an icon would be drawn.
                this.font.drawAt(level, g, position.x - offset.x + iconScale * this.badgeBitmap.getWidth() / 2 - this.font.measureWidth(level) * .5f, firstPoint.y - offset.y - this.font.getLineHeight() / 2);

            } else {
                Bitmap.drawBitmapAlpha(g, iconBitmap, position.x - offset.x, firstPoint.y - offset.y - iconBitmap.getHeight() * iconScale / 2, 0, 0, 0, iconScale, iconScale, 255);
            }

            if(this.badgeBitmap!=null) {
                Bitmap.drawBitmapAlpha(g, badgeBitmap, position.x - offset.x, secondPoint.y - offset.y - badgeBitmap.getHeight() * iconScale / 2, 0, 0, 0, iconScale, iconScale, 255);
            }
        } else if (this.type == CALCULATE) {
            if(this.badgeBitmap!=null) {
                Bitmap.drawBitmapAlpha(g, badgeBitmap, position.x - offset.x, secondPoint.y - offset.y - this.badgeBitmap.getHeight() * iconScale / 2, 0, 0, 0, iconScale, iconScale, 255);
            }

            if(this.iconBitmap!=null) {
                if(this.thirdPoint!=null) {
                    Bitmap.drawBitmapAlpha(g, iconBitmap, position.x - offset.x, thirdPoint.y - offset.y - this.iconBitmap.getHeight() * iconScale / 2, 0, 0, 0, iconScale, iconScale, 255);
                }
            }

        }
    }


    /**
     * `alignX` and `alignY` shift the text by a fraction of its scaled width and line height; with
     * `alignX` 0.5, a label 100 wide drawn at scale 2 starts 100 pixels left of the point.
     */
    public void drawLabel(PolygonSpriteBatch g, Point offSet, String label, Point labelPoint, float scale) {
        this.font.drawTintedScaled(label, g, labelPoint.x - this.font.measureWidth(label) * scale * alignX - offSet.x, labelPoint.y - alignY * this.font.getLineHeight() * scale - offSet.y, 255, 255, 255, 255, scale, scale);
    }


    public void setRank(int rank) {
        this.rank = rank;

        // When ranks are restricted, rank 2 is stored as 1, so the level-text and rank-2 price
        // branches are never reached.
        if (Game.restrictRanks) {
            if (rank == 2) {
                this.rank = 1;
            }
        }

        // The icon is cleared and then force-reloaded so it switches between the price and rank
        // price images to match the new rank.
        this.iconBitmap = null;
        loadBitmaps(true);
    }

    public final void computePositions() {
        // Fills only missing bitmaps, because the layouts below read the badge width.
        loadBitmaps(false);

        if (this.type == PURCHASE) {
            this.iconScale = .6f;
            if (this.button == null || this.button.collider == null) {
                return;
            }

            // Label x sits to the right of the badge by 1.3 scaled badge widths; with a badge 50
            // wide that is 50*1.3*0.6 = 39 pixels. The rows sit at 25% and 50% of the collider
            // height below its top.
            this.firstPoint = new Point(position.x + this.badgeBitmap.getWidth() * 1.3f * iconScale, this.button.collider.top + this.button.collider.getHeight() * .25f);
            this.secondPoint = new Point(position.x + this.badgeBitmap.getWidth() * 1.3f * iconScale, this.button.collider.top + this.button.collider.getHeight() * .5f);


            // For a purchase-and-unlock button in state 1, both rows move up by 21% of the
            // collider height: with a height of 100, the rows at 25 and 50 move to 4 and 29.
            if( this.button.buttonState==1)
            {
                if( this.button instanceof GUIButtonPurchaseAndUnlock)
                {
                    firstPoint.y -= this.button.collider.getHeight()*0.21f;
                    secondPoint.y -= this.button.collider.getHeight()*0.21f;
                }
            }

        } else if (this.type == LOCK) {
            // The first label is measured below, so the layout waits until `computeLabels` has set
            // it.
            if (this.firstLabel == null) {
                return;
            }
            this.lineScale = 2;

            this.firstPoint = new Point(position.x - 6, position.y);
            // Centres the doubled second label under the first: it takes half the first label's
            // scaled width and subtracts half the second label's width at scale times `lineScale`.
            // The row then drops one doubled line height.
            this.secondPoint = new Point(position.x + (this.font.measureWidth(this.firstLabel) / 2) *getScaleX() - (this.font.measureWidth(this.secondLabel) * getScaleX()*lineScale) / 2, position.y + this.font.getLineHeight() * lineScale);

        } else if (this.type == PRICE_UNLOCK) {
            if (this.button == null || firstLabel == null || secondLabel == null) {
                return;
            }
            if(this.button.position==null)
            {
                return;
            }
            this.lineScale = 1;
            // Both rows are centred on the button's x using unscaled text widths, at 25% and 50%
            // of the collider height.
            this.firstPoint = new Point(this.button.position.x - (this.font.measureWidth(firstLabel) / 2), this.button.collider.top + this.button.collider.getHeight() * .25f);
            this.secondPoint = new Point(this.button.position.x - (this.font.measureWidth(secondLabel) / 2), this.button.collider.top + this.button.collider.getHeight() * .5f);
        } else if (this.type == CALCULATE) {
            if (this.button == null) {
                return;
            }

            if (this.button.collider == null) {
                return;
            }

            // Three rows at 18%, 38% and 58% of the collider height; the second and third rows are
            // offset past the badge in the same way as the PURCHASE layout.
            this.firstPoint = new Point(position.x, this.button.collider.top + this.button.collider.getHeight() * .18f);
            this.secondPoint = new Point(position.x + this.badgeBitmap.getWidth() * 1.3f * iconScale, this.button.collider.top + this.button.collider.getHeight() * .38f);
            this.thirdPoint = new Point(position.x + this.badgeBitmap.getWidth() * 1.3f * iconScale, this.button.collider.top + this.button.collider.getHeight() * .58f);
        }


    }


    @Override
    public void init() {
        super.init();
        // Only a linked button is adopted; without one, `computeLabels` leaves the labels null, so
        // nothing is drawn.
        if (this.linkedEntity instanceof GUIButtonAbstract) {
            this.button = (GUIButtonAbstract) this.linkedEntity;
        }
        computeLabels();
    }

    public final void computeLabels() {
        // When there is no button, or its `savedData` is null or empty, every mode returns early
        // and the labels keep their previous values.
        if (this.button != null) {
            if (this.button.savedData != null) {
                if (this.button.savedData.equals("")) {
                    return;
                }

                if (this.type == LOCK) {
                    if (this.button == null) {
                        return;
                    }
                    this.firstLabel = "Unlocks at Level";
                    this.secondLabel = "" + InformationCenter.getUnlockLevel(this.button.savedData);
                } else if (this.type == PRICE_UNLOCK) {

                    // A selected property of -999 makes both price modes keep their previous
                    // labels.
                    if (GUIData.getSelectedProperty() == -999) {
                        return;
                    }
                    this.firstLabel = "Unlocks at";
                    this.secondLabel = "Level " +InformationCenter.getUnlockLevel(GUIData.getSelectedItem()) ;
                } else if (this.type == PURCHASE) {
                    if (GUIData.getSelectedProperty() == -999) {
                        return;
                    }

                    // Apart from properties 100 and 101, a property that is maxed out and not
                    // currently building keeps the previous labels.
                    if (GUIData.getSelectedProperty() != 101 && GUIData.getSelectedProperty() != 100) {
                        if (InformationCenter.getInformation(GUIData.getSelectedItem()).isMaxedOut(GUIData.getSelectedProperty()) && !InformationCenter.isBuilding(GUIData.getSelectedItem(), GUIData.getSelectedProperty())) {
                            return;
                        }
                    }

                    String firstLabelString = "";


                    // At rank 2 the price is concatenated as returned. Other ranks are cast to int
                    // first, which drops any fractional part toward zero.
                    if (this.rank == 2) {
                        firstLabelString += "" + InformationCenter.getPrice(GUIData.getSelectedItem(), GUIData.getSelectedProperty(), this.rank);
                    } else {
                        firstLabelString += "" + ((int) InformationCenter.getPrice(GUIData.getSelectedItem(), GUIData.getSelectedProperty(), this.rank));
                    }
                    this.firstLabel = "" + firstLabelString;
                    this.secondLabel = InformationCenter.getPurchaseInfo(GUIData.getSelectedItem(), GUIData.getSelectedProperty(), this.rank);
                }else if (this.type == CALCULATE) {

                    this.firstLabel = "Building";
                    this.secondLabel = Time.formatDuration(ItemBuilder.getRemainingBuildTime(GUIData.getSelectedItem(), GUIData.getSelectedProperty()));
                    this.thirdLabel = "" +InformationCenter.getSpeedUpCost(GUIData.getSelectedItem(), GUIData.getSelectedProperty(),this.rank);
                }
            }
        }
    }

    /**
     * With `force` false, only null fields are filled, so per-frame layout calls do not reset an
     * icon chosen by `setRank`. Note that the icon gets the price image and the badge gets
     * `BitmapCacher.badgeIcon`.
     */
    public final void loadBitmaps(boolean force) {
        if (this.iconBitmap == null || force) {
            this.iconBitmap = getBadgeBitmap();
        }
        if (this.badgeBitmap == null || force) {
            this.badgeBitmap = BitmapCacher.badgeIcon;
        }
    }

    public void parseType() {
        if (this.dataKey.equals("itemPriceAndUnlockRank")) {
            this.type = PRICE_UNLOCK;
        } else if (this.dataKey.equals("itemPriceAndPurchaseInfo")) {
            this.type = PURCHASE;
        } else if (this.dataKey.equals("itemSpeedBuild")) {
            this.type = CALCULATE;
        }
        else if (this.dataKey.equals("unlockRankInfo")) {
            this.type = LOCK;
        }
    }

    @Override
    public void onLayoutChanged(int orient) {
        super.onLayoutChanged(orient);
        // Re-applies the map's x scale after a layout change, using the one-argument form, whereas
        // the constructor passes both axes.
        setScale(this.mapInfo.scale[0]);
    }

    @Override
    public void render(PolygonSpriteBatch g, Point cameraOffset) {
        if (this.firstLabel != null) {
            drawLabel(g, cameraOffset, this.firstLabel, this.firstPoint, getScaleX());
        }
        if (this.secondLabel != null) {
            // Only the second row uses `lineScale`, so it is drawn at double size in the LOCK
            // layout.
            drawLabel(g, cameraOffset, this.secondLabel, this.secondPoint, getScaleX() * lineScale);
        }
        if (this.thirdLabel != null && this.thirdPoint != null) {
            drawLabel(g, cameraOffset, this.thirdLabel, this.thirdPoint, getScaleX() );
        }
        drawIcons(g, cameraOffset);
    }

    @Override
    public void refresh() {
        // A removed decoration does nothing, so it never recomputes against a button or data that
        // may be gone.
        if (removed) {

            return;
        }
        super.refresh();

        // Picks up a button that was linked after `init` ran.
        if (this.button == null) {
            if (this.linkedEntity instanceof GUIButtonAbstract) {
                this.button = (GUIButtonAbstract) this.linkedEntity;
            }
        }


        // Labels are computed before positions because the layouts measure them. Any exception is
        // printed and not rethrown, so `refresh` returns normally with whatever labels and points
        // were set before the throw.
        try {
            parseType();
            computeLabels();
            computePositions();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
