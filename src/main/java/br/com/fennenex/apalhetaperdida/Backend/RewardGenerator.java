/*
 * Builds the AwardItem list for opening a case of a given tier. First it may add a card item for
 * an instructor not yet completed, then energy and coin items chosen by tier-based chances and
 * ranges. It reads instructors, energy and gold from the GameContext singleton, labels from the
 * locale bundle, and images from the atlas when one is given. The image, text and amount fields
 * are scratch values reused by each step. Energy that would take the player past 30 becomes coins
 * at 10 each.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.RewardType;
import br.com.fennenex.apalhetaperdida.MainGame;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;

public class RewardGenerator {


    private TextureAtlas atlas;
    private I18NBundle bundle;

    private Image image;
    private String text;
    private float amount;

    /**
     * The upper bound is exclusive: randomInt(1, 3) returns 1 or 2. rangeMax must exceed rangeMin,
     * or nextInt throws IllegalArgumentException.
     */
    private int randomInt(int rangeMin, int rangeMax) {
        return rangeMin + MathUtils.random.nextInt(rangeMax - rangeMin);
    }

    /**
     * True with probability prob for prob in [0, 1].
     */
    private boolean randomChance(float prob) {
        return MathUtils.random.nextFloat() < prob;
    }

    public RewardGenerator(TextureAtlas atlas, AssetManager assetManager) {
        this.atlas = atlas;

        // The bundle is read once here and reused by every generateRewards call.
        bundle = MainGame.getInstance().getLocaleBundle();

    }

    /**
     * A non-null instructor forces the card target; null lets the method choose one.
     */
    public ArrayList<AwardItem> generateRewards(CaseReward reward, Instructor instructor) {
        GameContext gameState = GameContext.getInstance();
        ArrayList<AwardItem> itens = new ArrayList<AwardItem>();
        boolean energyActive = false, goldActive = false;

        List<Instructor> instructorList = new ArrayList<>();
        for (int i = 0; i < gameState.getInstructors().size(); i++)
            if (!gameState.getInstructors().get(i).instructorCompleted())
                instructorList.add(gameState.getInstructors().get(i));

        if (!instructorList.isEmpty()) {
            Instructor instru = instructor;

            // With a 50% chance it picks the first incomplete instructor holding at least half the
            // cards (integer division, so max 7 needs 3). Otherwise it picks any incomplete
            // instructor at random, which may be the same one.
            if (instru == null) {
                //First instructor that already has at least half of the cards
                int highestChancedInstructor = -1;
                for (int i = 0; i < instructorList.size(); ++i) {
                    if (instructorList.get(i).getCurrentCards() >= instructorList.get(i).getMaxCards() / 2) {
                        highestChancedInstructor = i;
                        break;
                    }
                }
                instru = highestChancedInstructor >= 0 && randomChance(.5f) ? instructorList.get(highestChancedInstructor) : instructorList.get(MathUtils.random.nextInt(instructorList.size()));
            }
            // Without an atlas the image field keeps its earlier value, which is null on the first
            // use.
            if (atlas != null)
                image = new Image(atlas.findRegion(instru.getInstructorImageString()));
            text = bundle.format("card");

            // Rolls per tier are NORMAL 1–2, RARE 4–6, EPIC 8–9 and SUPREME 10–14, capped at the
            // cards still needed: a rare roll of 6 with 3 missing gives 3.
            switch (reward) {
                case NORMAL_AWARD: {
                    amount = Math.min(randomInt(1, 3), instru.cardsToComplete());
                    break;
                }
                case RARE_AWARD: {
                    amount = Math.min(randomInt(4, 7), instru.cardsToComplete());
                    break;
                }
                case EPIC_AWARD: {
                    amount = Math.min(randomInt(8, 10), instru.cardsToComplete());
                    break;
                }
                case SUPREME_AWARD: {
                    amount = Math.min(randomInt(10, 15), instru.cardsToComplete());
                    break;
                }
            }
            itens.add(new AwardItem(image, RewardType.CARD, text, (int) amount, instru, instru.getMaxCards(), instru.getCurrentCards()));
        }

        // The list is empty only when every instructor is complete. Then both energy and gold are
        // always granted.
        if (itens.size() == 0) {
            //ENERGY E GOLD
            energyActive = goldActive = true;
        } else {
            // Gold and energy are rolled separately, so either, both or neither can appear.
            switch (reward) {
                case NORMAL_AWARD: {
                    goldActive = randomChance(.25f);
                    energyActive = randomChance(.5f);
                    break;
                }
                case RARE_AWARD: {
                    goldActive = randomChance(.4f);
                    energyActive = randomChance(.7f);
                    break;
                }
                case EPIC_AWARD: {
                    goldActive = randomChance(.9f);
                    energyActive = randomChance(.9f);
                    break;
                }
                case SUPREME_AWARD: {
                    goldActive = randomChance(.7f);
                    energyActive = randomChance(.7f);
                    break;
                }
            }
        }
        int overflowCount = 0;
        if (energyActive) {
            if (atlas != null)
                image = new Image(atlas.findRegion("stamina-normal"));
            text = bundle.format("power");
            // Energy ranges are NORMAL 1–6, RARE 8–11, EPIC 10–19 and SUPREME 5–9.
            switch (reward) {
                case NORMAL_AWARD: {
                    amount = randomInt(1, 7);
                    break;
                }
                case RARE_AWARD: {
                    amount = randomInt(8, 12);
                    break;
                }
                case EPIC_AWARD: {
                    amount = randomInt(10, 20);
                    break;
                }
                case SUPREME_AWARD: {
                    amount = randomInt(5, 10);
                    break;
                }
            }

            //Energy above 30 is converted into gold (10 per energy point)
            int energy = gameState.getEnergy();
            // With energy 28 and a roll of 5, the total 33 is over 30, so 2 energy is granted and
            // (33−30)×10 = 30 coins carry over. With energy 30 the whole roll becomes coins.
            boolean hasOverflow = energy + (int) amount > 30;
            int currAmountEnergy = hasOverflow ? (int) amount - ((energy + (int) amount) - 30) : (int) amount;
            overflowCount = hasOverflow ? ((energy + (int) amount) - 30) * 10 : 0;

            // No energy item when nothing fits; its max is 30 and its current value is the
            // player's energy.
            if (currAmountEnergy > 0)
                itens.add(new AwardItem(image, RewardType.ENERGY, text, currAmountEnergy, 30, gameState.getEnergy()));
        }

        // A coin item appears for a gold roll, or for overflow alone with a base amount of 0.
        if (goldActive || overflowCount > 0) {
            if (atlas != null)
                image = new Image(atlas.findRegion("moeda"));
            text = bundle.format("coin");
            if(goldActive) {
                // Coin ranges are NORMAL 10–29, RARE 30–39, EPIC 60–79 and SUPREME 40–59.
                switch (reward) {
                    case NORMAL_AWARD: {
                        amount = randomInt(10, 30);
                        break;
                    }
                    case RARE_AWARD: {
                        amount = randomInt(30, 40);
                        break;
                    }
                    case EPIC_AWARD: {
                        amount = randomInt(60, 80);
                        break;
                    }
                    case SUPREME_AWARD: {
                        amount = randomInt(40, 60);
                        break;
                    }
                }
            }else
                amount = 0;

            // The float amount is truncated before the overflow coins are added; 999999 is passed
            // as the coin maximum beside the current gold.
            itens.add(new AwardItem(image, RewardType.COIN, text, (int) amount + overflowCount, 999999, gameState.getGold()));
        }
        return itens;
    }
}
