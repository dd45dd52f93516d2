/*
 * Runs an animal-taming and breeding plugin for a Rising World server. Players feed wild animals
 * to own them, feed owned ones to make them prolific, and prolific animals of the same type become
 * pregnant and later give birth. A player's interaction with an NPC picks an action from the
 * equipped item's name, and the action enum values call back into the private methods wired up in
 * the constructor. A repeating one-second timer drives following, floating name labels, pregnancy
 * progress, reward-item exchange and housekeeping, using counters that let some parts run only on
 * certain ticks. Animal state lives in AnimalController, and the chat, GUI and command handlers
 * here read and change it through that class. The same instance also serves the external plugin
 * API and the admin, user and debug chat commands.
 */
package carsten.risingworld.abm;

import carsten.risingworld.abm.action.Action;
import carsten.risingworld.abm.action.AnimalInteraction;
import carsten.risingworld.abm.action.FeedAction;
import carsten.risingworld.abm.action.InteractionItem;
import carsten.risingworld.abm.action.RewardAction;
import carsten.risingworld.abm.action.RewardItems;
import carsten.risingworld.abm.data.Animal;
import carsten.risingworld.abm.data.AnimalMap;
import carsten.risingworld.abm.data.AnimalType;
import carsten.risingworld.abm.event.AnimalBornEvent;
import carsten.risingworld.abm.event.AnimalFollowLockedEvent;
import carsten.risingworld.abm.event.AnimalFollowStartEvent;
import carsten.risingworld.abm.event.AnimalFollowStopEvent;
import carsten.risingworld.abm.event.AnimalOwnerChangedEvent;
import carsten.risingworld.abm.event.AnimalOwnerReleasedEvent;
import carsten.risingworld.abm.event.AnimalPregnantEvent;
import carsten.risingworld.abm.event.AnimalProlificEvent;
import carsten.risingworld.abm.event.AnimalRenamedEvent;
import carsten.risingworld.abm.event.AnimalRewardEvent;
import carsten.risingworld.abm.event.AnimalSleepEvent;
import carsten.risingworld.abm.event.PlayerAnimalLimitReachedEvent;
import carsten.risingworld.abm.event.PlayerInsufficientPointsEvent;
import carsten.risingworld.abm.gui.AreYouSureGui;
import carsten.risingworld.abm.gui.RenameGui;
import carsten.risingworld.abm.util.FW;
import carsten.risingworld.abm.util.NumberFormats;
import carsten.risingworld.api.abm.ABMCommandInterface;
import carsten.risingworld.api.abm.AnimalBreedMasterPlugin;
import carsten.risingworld.api.abm.Rancher;

import java.io.File;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.risingworld.api.Plugin;
import net.risingworld.api.Timer;
import net.risingworld.api.callbacks.Callback;
import net.risingworld.api.events.EventMethod;
import net.risingworld.api.events.Listener;
import net.risingworld.api.events.Threading;
import net.risingworld.api.events.player.PlayerCommandEvent;
import net.risingworld.api.events.player.PlayerConnectEvent;
import net.risingworld.api.events.player.PlayerDisconnectEvent;
import net.risingworld.api.events.player.PlayerNpcInteractionEvent;
import net.risingworld.api.events.player.PlayerSpawnEvent;
import net.risingworld.api.events.player.gui.PlayerGuiElementClickEvent;
import net.risingworld.api.objects.Inventory;
import net.risingworld.api.objects.Item;
import net.risingworld.api.objects.Npc;
import net.risingworld.api.objects.Player;
import net.risingworld.api.objects.WorldItem;
import net.risingworld.api.utils.Definitions;
import net.risingworld.api.utils.Quaternion;
import net.risingworld.api.utils.RayCastResult;
import net.risingworld.api.utils.Vector3f;
import net.risingworld.api.worldelements.World3DText;

/**
 * Registered as its own event listener in onEnable and returned by both API getters, so callers of
 * either interface reach this single instance.
 */
public final class AnimalBreedMaster extends Plugin implements Listener,
                                                               AnimalBreedMasterPlugin,
                                                               ABMCommandInterface {

    /**
     * Passed to AnimalController.enable when the plugin starts.
     */
    private static final float VERSION = 0.8f;
    /**
     * Platform path separator, used to build the help file path in writeHelp.
     */
    private static final String SEP = FileSystems.getDefault().getSeparator();

    /*
     * the loops of all timer functions
     * the task is invoked every INTERVAL second. With timer scaler you can
     * set how often parts of the code are invoked:
     * e.g. FEED_TIMER_SCALER = 4/INTERVAL will activate the feeding function (loop == 0)
     *      every 4 seconds (if INTERVAL == 1.0)
     */
    private static final int FEED_TIMER_SCALER;
    private static final int PROGRESS_TIMER_SCALER;
    private static final int GENERAL_TIMER_SCALER;
    private static final int GENERAL_TIMER_SCALER2;
    /**
     * Timer period handed to the Timer in onEnable. Every scaler is an interval divided by this
     * value, so with 1.0 each scaler equals its interval: 4, 6, 20 and 10 ticks.
     */
    private static final float INTERVAL = 1.0f;
    static {
        // Evaluates to 4. feedAction accepts a new feeding only after the timer ticks have pushed
        // feedTimerLoop past this value.
        FEED_TIMER_SCALER = (int)(4.f / INTERVAL);
        // PROGRESS_INTERVAL and the general intervals are compile-time constants, so they can be
        // read here although they are declared further down.
        PROGRESS_TIMER_SCALER = (int)(AnimalBreedMaster.PROGRESS_INTERVAL / INTERVAL);
        GENERAL_TIMER_SCALER = (int)(AnimalBreedMaster.GENERAL_INTERVAL / INTERVAL);
        GENERAL_TIMER_SCALER2 = (int)(AnimalBreedMaster.GENERAL_INTERVAL2 / INTERVAL);
    }
    /**
     * Passed unchanged as the collision filter of every player's raycast in raycastPlayerToNpc.
     */
    private static final int COLLISIONTYPES = 441;
    /**
     * Holds one reusable raycast callback per player. Entries are created lazily in
     * getPlayerCallbackResult and removed on disconnect, so departed players do not stay as keys.
     */
    private static final Map<Player, CallbackRayCastResult> playerCallbackResultMap
        = new ConcurrentHashMap<>(20);

    /**
     * Because the check is feedCount > 4, a wild animal changes hands on its fifth counted feeding
     * at the earliest.
     */
    private static final int NUM_FEED_OWN = 4; // an animal becomes yours after more than this number of feedings
    private static final int NUM_FEED_PROLIFIC = 3; // an animal becomes prolific after more than this number of feedings

    /**
     * Progress grows by PROGRESS_INTERVAL on each progress pass. Starting from 1, it takes 1000
     * passes of 6 ticks (6000 timer ticks) to exceed this value.
     */
    private static final int MIN_PREG_TIME = 6000; // pregnancy progress needed for birth
    /**
     * Subtracted instead of giving birth when a fully progressed animal is asleep. Since 6 was
     * already added in that pass, the net change is -114.
     */
    private static final int REV_PREG_TIME = 120;
    /**
     * Serves as both the number of ticks between progress passes (through PROGRESS_TIMER_SCALER)
     * and the progress a pregnant animal gains per pass.
     */
    private static final int PROGRESS_INTERVAL = 6;
    /**
     * Ticks between the housekeeping passes that purge animals without an NPC and walk owned
     * animals home.
     */
    private static final int GENERAL_INTERVAL = 20;
    /**
     * Ticks between the passes that remove unowned animals.
     */
    private static final int GENERAL_INTERVAL2 = 10;
    /**
     * Progress added when a pregnant animal is fed. This equals 50 regular passes of 6, or about
     * 300 ticks of waiting skipped.
     */
    private static final int FEED_PROGRESS_BONUS_TIME = 5 * 60;

    /**
     * A following animal farther away than this, but within the teleport range, is alerted so that
     * it runs instead of walks.
     */
    private static final float MIN_RUN_DISTANCE = 10.0f; // distance where animal runs to the player
    /**
     * Also the radius of the target point: followPlayer aims at a spot this far from the player,
     * on the line towards the animal.
     */
    private static final float MAX_APPROACH_DISTANCE = 4.0f; // distance where npc stops to interact with player

    /**
     * One cooldown shared by every player and every animal. It is raised once per tick in
     * timerTask and once per accepted feeding, and only feedAction sets it back to 0.
     */
    private int feedTimerLoop;

    /**
     * Counts 1 to 5 and is reset to 0 on the sixth tick. executeForEachPlayer runs breeding and
     * reward work only while it is 0.
     */
    private int progressTimerLoop;

    /**
     * generalTimerLoop1 gates removeDeadAnimals and sendAnimalsHome on a 20-tick cycle.
     * generalTimerLoop2 gates removeUnownedAnimals on a 10-tick cycle.
     */
    private int generalTimerLoop1;
    private int generalTimerLoop2;

    /**
     * Created in onEnable and killed in onDisable. timerTask also reads its interval on every
     * tick.
     */
    private Timer actionTimer;

    /**
     * A single bound method reference, so the same Runnable is handed to every Timer that onEnable
     * creates.
     */
    private final Runnable timerTask_FP = this::timerTask;


    /**
     * Binds the action enums to this instance's methods before any event arrives, so executing
     * those values later calls back into this class. Each FeedAction and RewardAction gets a
     * second delegate for its refusal case, while the plain actions get null there. AnimalMap is
     * given getNpc so it can look up NPCs through this plugin's world.
     */
    public AnimalBreedMaster()
    {
        AnimalMap.setNpcFetcher(this::getNpc);

        Action.FOLLOW.setDelegates(this::tagAnimalToFollowAction, null);
        Action.INVINCIBLE.setDelegates(this::setAnimalInvincibleAction, null);
        Action.LOCKED.setDelegates(this::lockAnimalAction, null);
        Action.RELEASE.setDelegates(this::showAnimalReleaseGui, null);
        Action.RENAME.setDelegates(this::showAnimalRenameGui, null);
        Action.REWARDPOINTS.setDelegates(this::showRewardPoints, null);

        for (FeedAction action : FeedAction.values())
            action.setDelegates(this::feedAction, this::noThanks);

        for (RewardAction action : RewardAction.values())
            action.setDelegates(this::rewardAction, this::noReward);
    }

    @Override
    public AnimalBreedMasterPlugin getAnimalBreedMasterPlugin()
    {
        return this;
    }

    @Override
    public ABMCommandInterface getCommandInterface()
    {
        return this;
    }


    /**************************************************************************
     * Plugin setup functions
     ************************************************************************/

    @Override
    public void onEnable()
    {
        //preferences handling
        ABMPreferencesHandler.init(this);

        //animal controller initialization
        AnimalController.enable(this, VERSION);

        //event listener
        registerEventListener(this);

        //chat notifications
        ABMChatNotification.enable(this);

        //
        //toggle reward mode in InteractionItem
        //
        InteractionItem.toggleInvincibleAction();
        InteractionItem.toggleRenameAction();
        InteractionItem.toggleRewardSystem();

        //timer task initialization
        //values for event intervals are set here
        if (actionTimer != null) actionTimer.kill();
        // The first argument is the tick period and 1.0 is the start delay. The -1 repetition
        // count keeps the timer running until onDisable kills it. Any earlier timer is killed
        // first, so enabling twice does not run timerTask on two timers.
        actionTimer = new Timer(INTERVAL, 1.0f, -1, timerTask_FP);
        actionTimer.start();
    }

    @Override
    public void onDisable()
    {
        // Killed before the listener and the controller are shut down, so ticks stop before the
        // state they touch is switched off.
        actionTimer.kill();

        unregisterEventListener(this);

        //chat notifications off
        ABMChatNotification.disable();

        //animal controller off
        AnimalController.disable();
    }


    /**************************************************************************
     * Player oriented events
     ************************************************************************/

    /**
     * when a player connects with the server we init the player with a
     * chat message bundle (as a default)
     * @param evt
     */
    @EventMethod(Threading.Async)
    public void onPlayerConnectEvent(PlayerConnectEvent evt)
    {
        // Installs the player's default message bundle. GUI, chat and label code later fetch it
        // through getBundleFor.
        Player player = evt.getPlayer();
        ABMUtil.initBundle(player);
    }

    @EventMethod(Threading.Async)
    public void onPlayerDisconnectEvent(PlayerDisconnectEvent evt)
    {
        Player player = evt.getPlayer();
        // Drops the bundle and this player's raycast callback, so neither map keeps the Player
        // after the disconnect.
        ABMUtil.removeBundle(player);

        playerCallbackResultMap.remove(player);
    }

    /**
     * Player spawn after connecting.
     * @param evt
     */
    @EventMethod(Threading.Async)
    public void onPlayerSpawnEvent(PlayerSpawnEvent evt)
    {
        Player player = evt.getPlayer();

        // Must run before the timer reaches this player. showNameAction skips anyone without the
        // abm_3d_label attribute, and only after that check does it read the idle and show flags.
        initPlayer(player);

        loadAnimals(player.getDbID()); // load all animals of this player
        // After the player's animals are loaded, the stored rancher name is refreshed from the
        // spawned player.
        AnimalController.updateRancherName(player);
    }


    /**************************************************************************
     * Gui element event and utility functions
     ************************************************************************/

    @EventMethod(Threading.Async)
    public void onPlayerGuiElementClickEvent(PlayerGuiElementClickEvent evt)
    {
        Player player = evt.getPlayer();

        // Dialog instances exist per language, so the clicked element is compared by identity
        // against the instances for this player's locale. A click on any other element does
        // nothing.
        RenameGui renameGui = RenameGui.get(getBundleFor(player).getLocale().getLanguage());
        AreYouSureGui areYouSureGui = AreYouSureGui.get(getBundleFor(player).getLocale().getLanguage());

        if (renameGui.cancelButton == evt.getGuiElement())
            processCancelButton(player);
        else if (renameGui.okButton == evt.getGuiElement())
            processOkButton(player);
        else if (areYouSureGui.noButton == evt.getGuiElement())
            processAreYouSureNoButton(player);
        else if (areYouSureGui.yesButton == evt.getGuiElement())
            processAreYouSureYesButton(player);
    }

    private void processOkButton(Player player)
    {
        RenameGui gui = RenameGui.get(getBundleFor(player).getLocale().getLanguage());
        // The text field is read asynchronously. The dialog closes at once, and the rename happens
        // later in CallbackTextFieldResult.
        gui.field.getCurrentText(player, new CallbackTextFieldResult(player));

        disableGuiInput(player);
    }

    private void processCancelButton(Player player)
    {
        disableGuiInput(player);
    }

    private void processAreYouSureYesButton(Player player)
    {
        // The release dialog stores its animal in the rename tag slot (see showAnimalReleaseGui),
        // so that slot is read here as well.
        releaseAnimalAction(player, AnimalController.getRenameTaggedAnimal(player));
        disableGuiInput(player);
    }

    private void processAreYouSureNoButton(Player player)
    {
        disableGuiInput(player);
    }

    /**
     * Removes both dialogs, whichever one was open, and hides the cursor again. Every button path
     * ends GUI input through here.
     */
    private void disableGuiInput(Player player)
    {
        RenameGui gui = RenameGui.get(getBundleFor(player).getLocale().getLanguage());
        gui.removeFromPlayer(player);

        AreYouSureGui areYouSureGui = AreYouSureGui.get(getBundleFor(player).getLocale().getLanguage());
        areYouSureGui.removeFromPlayer(player);

        player.setMouseCursorVisible(false);
    }

    /**
     * Receives the text field content for one player and renames whatever animal is currently in
     * that player's rename tag slot.
     */
    class CallbackTextFieldResult implements Callback<String> {

        private final Player player;

        CallbackTextFieldResult(Player p_player)
        {
            player = p_player;
        }

        @Override
        public void onCall(String result)
        {
            // A null result leaves the name unchanged.
            if (result == null) return;
            renameAnimal(player, AnimalController.getRenameTaggedAnimal(player), result);
        }
    }


    /**************************************************************************
     * Animal oriented events
     ************************************************************************/

    @EventMethod(Threading.Async)
    public void onAnimalFollowStartEvent(AnimalFollowStartEvent evt)
    {
        // Marks the animal as this player's follower. followPlayer moves it from the next tick
        // onwards.
        AnimalController.setFollowingTaggedAnimal(evt.getPlayer(), evt.getAnimal());
    }

    @EventMethod(Threading.Async)
    public void onAnimalFollowStopEvent(AnimalFollowStopEvent evt)
    {
        Player player = evt.getPlayer();
        Animal animal = evt.getAnimal();

        // The tag is cleared first so followPlayer stops moving the animal. The copied current
        // position then serves as the move target, which ends any walk, and as the new home, so
        // sendAnimalHome does not pull the animal back.
        AnimalController.resetFollowingTaggedAnimal(player);

        Npc npc = animal.getNpc();
        Vector3f location = new Vector3f(npc.getPosition());
        npc.setAlerted(false);
        npc.moveTo(location);

        AnimalController.updateAnimalHomeLocation(animal, location);
    }


    /**
     * the logic of processing animal interactions follows
     * @param evt
     */
    @EventMethod(Threading.Async)
    public void onPlayerNpcInteractionEvent(PlayerNpcInteractionEvent evt)
    {
        Player player = evt.getPlayer();
        Npc npc = evt.getNpc();

        // Only animal and mount NPCs are handled. Interactions with other NPC types keep the
        // game's own behaviour.
        if (npc.getType() != Npc.Type.Animal && npc.getType() != Npc.Type.Mount) return;

        Animal animal = AnimalController.getAnimal(npc);

        boolean processed = processAction(player, animal);
        // The game's own interaction is cancelled only when an actual action ran.
        evt.setCancelled(processed);
    }

    /**
     * action depending on the item in hand
     * @param player
     * @param animal
     * @return boolean true if processed
     */
    private boolean processAction(Player player, Animal animal)
    {
        Item item = player.getEquippedItem();  // get item in hand
        // An empty hand selects no action and leaves the event uncancelled.
        if (item == null) return false;
        //
        // execute the action that is indicated by the item
        //
        AnimalInteraction action = InteractionItem.getAction(item.getName());
        action.execute(player, animal);

        // The result is false only for the NOOP action, which leaves the event to the game.
        return action != Action.NOOP;
    }

    /**
     * Toggles following for an owned, awake animal, and a player has at most one follower. With
     * none tagged, the animal starts following or reports that it is locked. Using the item on the
     * tagged animal stops it. Using it on a different owned animal while one already follows does
     * nothing. A sleeping animal only reports that it sleeps.
     */
    private void tagAnimalToFollowAction(Player player, Animal animal)
    {
        // Like the other actions, this first discards an animal whose NPC is gone and ignores
        // animals the player does not own.
        if (AnimalController.removeAnimalIfDead(animal)) return;

        if (!animal.isOwnedByPlayer(player.getDbID())) return;

        Animal taggedAnimal = AnimalController.getFollowingTaggedAnimal(player);

        if (animal.getNpc().isSleeping())
            triggerEvent(new AnimalSleepEvent(player, animal));
        else
        if (taggedAnimal == Animal.NULL) {
            if (!animal.getNpc().isLocked())
                triggerEvent(new AnimalFollowStartEvent(player, animal));
            else
                triggerEvent(new AnimalFollowLockedEvent(player, animal));
        } else
        if (taggedAnimal == animal) {
            triggerEvent(new AnimalFollowStopEvent(player, animal));
        }
    }

    /**
     * Shows the player's reward point balance, phrased as a message from one of their own animals.
     */
    private void showRewardPoints(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;

        if (!animal.isOwnedByPlayer(player.getDbID())) return;

        ABMResourceBundle bundle = getBundleFor(player);

        String msg = "[#7fff00]" + getNameOrDefault(player, animal) + bundle.getVal("animal.says")
                     + bundle.getVal("reward.p1")
                     + "[#ffff00]" + AnimalController.getRewardCounter(player)
                     + "[#7fff00]" + bundle.getVal("reward.p2");

        chatMessage(player, msg);
    }


    /**************************************************************************
     * Actions
     ************************************************************************/

    private void lockAnimalAction(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;
        if (!animal.isOwnedByPlayer(player.getDbID())) return;

        // Locking is a toggle. Locking the current follower also ends following, while unlocking
        // leaves following as it was.
        animal.setLocked(!animal.isLocked());
        if (animal == AnimalController.getFollowingTaggedAnimal(player)
            && animal.isLocked())
            triggerEvent(new AnimalFollowStopEvent(player, animal));

        ABMResourceBundle bundle = getBundleFor(player);
        // The message key is built from the new state, for example locking.true right after a
        // lock.
        String msg = "[#7fff00]" + getNameOrDefault(player, animal)
                     + bundle.getVal("animal.says")
                     + bundle.getVal("locking." + Boolean.toString(animal.isLocked()));

        chatMessage(player, msg);
    }

    private void releaseAnimalAction(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;
        // An unowned animal is ignored before ownership is checked. A release goes through
        // changeOwner with id -1, so it raises the same owner events as any other transfer.
        if (!animal.isOwned()) return;
        if (!animal.isOwnedByPlayer(player.getDbID())) return;

        //
        // releasing hands the animal over to no owner (playerId = -1)
        //
        changeOwner(animal, -1);
    }

    /**
     * Toggles invincibility on an owned animal and reports the new state through the
     * invincible.true or invincible.false key.
     */
    private void setAnimalInvincibleAction(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;

        if (!animal.isOwnedByPlayer(player.getDbID())) return;

        animal.setInvincible(!animal.isInvincible());

        ABMResourceBundle bundle = getBundleFor(player);
        String msg = "[#7fff00]" + getNameOrDefault(player, animal)
                     + bundle.getVal("animal.says")
                     + bundle.getVal("invincible." + Boolean.toString(animal.isInvincible()));

        chatMessage(player, msg);
    }

    /**
     * Opens the localized rename dialog, prefilled with the current or default name. The animal is
     * kept in the rename tag slot until CallbackTextFieldResult reads it.
     */
    private void showAnimalRenameGui(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;
        if (!animal.isOwnedByPlayer(player.getDbID())) return;

        RenameGui gui = RenameGui.get(getBundleFor(player).getLocale().getLanguage());
        gui.addToPlayer(player);
        AnimalController.setRenameTaggedAnimal(player, animal);
        gui.field.setText(getNameOrDefault(player, animal));
        player.setMouseCursorVisible(true);
    }

    /**
     * Opens the yes/no dialog. processAreYouSureYesButton then releases whatever animal the rename
     * tag slot holds.
     */
    private void showAnimalReleaseGui(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;
        if (!animal.isOwnedByPlayer(player.getDbID())) return;

        AreYouSureGui gui = AreYouSureGui.get(getBundleFor(player).getLocale().getLanguage());
        gui.addToPlayer(player);
        AnimalController.setRenameTaggedAnimal(player, animal);
        player.setMouseCursorVisible(true);
    }

    /**
     * Give an animal nutrition to gain hunger and health. An unowned animal
     * becomes yours after enough feedings, an own animal becomes prolific,
     * and feeding a pregnant animal speeds up its pregnancy.
     * @param player
     * @param animal
     */
    private void feedAction(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;

        Npc npc = animal.getNpc();
        // A sleeping animal refuses food and no item is consumed.
        if (npc.isSleeping()) {
            triggerEvent(new AnimalSleepEvent(player, animal));
            return;
        }

        ABMResourceBundle bundle = getBundleFor(player);

        // After an accepted feeding the counter is 1, and the timer raises it each tick, so calls
        // at 1 to 4 are refused. When a call finds 5 or more, it resets the counter to 0 and goes
        // ahead. Because the counter is shared, one feeding by anyone blocks all feedings for
        // about four ticks.
        if (feedTimerLoop > FEED_TIMER_SCALER) feedTimerLoop = 0;

        if (feedTimerLoop > 0) {
            chatMessage(player, "[#ffff00]" + getNameOrDefault(player, animal)
                            + bundle.getVal("animal.says")
                            + bundle.getVal("feeding.nothungry"));
            return;
        }

        // The cooldown is marked before any food is taken.
        ++feedTimerLoop;
        Inventory inv = player.getInventory();
        int slot = inv.getQuickslotFocus();
        // Takes one unit from the quickslot that currently has focus.
        inv.removeItem(slot, Inventory.SlotType.Quickslot, 1);

        // Hunger rises by 5, capped at 100, and health rises by 20, capped at 200. For example,
        // health 190 becomes 200, not 210.
        int hunger = npc.getHunger();
        hunger += 5;
        if (hunger > 100) hunger = 100;
        npc.setHunger(hunger);

        int health = npc.getHealth();
        health += 20;
        if (health > 200) health = 200;
        npc.setHealth(health);

        player.playGameSound("player_eat_carrot", npc.getPosition());

        String msg = "[#7fff00]"
                     + getNameOrDefault(player, animal)
                     + bundle.getVal("animal.says")
                     + bundle.getVal("feeding.yum");

        // Only the owner gets the thank-you line.
        if (animal.isOwnedByPlayer(player.getDbID())) {
            msg += " [#7fff00]" + bundle.getVal("feeding.thx") + player.getName() + "!";
        }
        chatMessage(player, msg);

        // The feed count grows on every accepted feeding, whoever feeds. The thresholds below
        // compare against this running total.
        animal.incFeedCount();

        // A wild animal passes to the feeder once the count exceeds NUM_FEED_OWN. The reward
        // counter is raised whether or not newOwner succeeds against the ownership limit.
        if (!animal.isOwned()) {

            if (animal.getFeedCount() > NUM_FEED_OWN) {
                newOwner(player, animal);
                AnimalController.increaseRewardCounter(player);
            }

        } else
        if (animal.isOwnedByPlayer(player.getDbID())){

            // For the owner, a non-prolific animal that is not pregnant turns prolific once the
            // count exceeds NUM_FEED_PROLIFIC, and a pregnant one gains FEED_PROGRESS_BONUS_TIME.
            // A prolific animal gets nothing more from food. Animals of other players are only
            // fed.
            if (!animal.isProlific())
            {
                if (!animal.isPregnant()) {
                    if (animal.getFeedCount() > NUM_FEED_PROLIFIC)
                    {
                        AnimalController.updateProlific(animal, true);
                        AnimalController.increaseRewardCounter(player);

                        triggerEvent(new AnimalProlificEvent(player, animal));
                    }
                } else {
                    //
                    // if animal is already pregnant, feeding accelerates pregnancy progress
                    //
                    int pregnancyProgress = animal.getPregnancyProgress();
                    // For example, progress 4000 becomes 4300.
                    pregnancyProgress += FEED_PROGRESS_BONUS_TIME;
                    AnimalController.updatePregnancyProgress(animal, pregnancyProgress);
                }
            }
        }
    }

    /**
     * Second delegate of every FeedAction, set in the constructor. It only sends a refusal message
     * and consumes nothing.
     */
    private void noThanks(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;

        ABMResourceBundle bundle = getBundleFor(player);

        String msg = "[#ffff00]" + getNameOrDefault(player, animal)
                             + bundle.getVal("feeding.nothx");

        chatMessage(player, msg);

    }

    /**
     * moves the following animal towards the player: it is teleported when far
     * away, runs when at medium distance and walks when close, stopping near
     * the player.
     *
     * @param player
     */
    private void followPlayer(Player player)
    {
        Animal animal = AnimalController.getFollowingTaggedAnimal(player);

        if (AnimalController.removeAnimalIfDead(animal)) return;

        Npc npc = animal.getNpc();
        // A sleeping follower stops following instead of being moved.
        if (npc.isSleeping()) {
            triggerEvent(new AnimalSleepEvent(player, animal));
            triggerEvent(new AnimalFollowStopEvent(player, animal));
            return;
        }

        Vector3f currentPosition = npc.getPosition();
        // The home location moves along with the follower, so when following ends the animal stays
        // where it stopped.
        AnimalController.updateAnimalHomeLocation(animal, currentPosition);
        float distance = currentPosition.distance(player.getPosition());

        // The target is the unit vector from the player towards the animal, scaled to
        // MAX_APPROACH_DISTANCE and added to the player position. For example, with the player at
        // (0,0,0) and the animal at (12,0,0), the target is (4,0,0), so the animal stops 4 units
        // short, on its own side.
        Vector3f pos = new Vector3f(currentPosition)
            .subtractLocal(player.getPosition()).normalizeLocal()
            .multLocal(MAX_APPROACH_DISTANCE).addLocal(player.getPosition());

        final float FOLLOW_DISTANCE = 20.0f; // distance beyond which the animal is teleported to the player

        // system behavior, when npc is alerted
        npc.setAlerted(false);

        // Distance bands: above 20 the animal is teleported to the target, above 10 up to 20 it is
        // alerted and runs, above 4 up to 10 it walks, and at 4 or less it stays. Alerted is
        // cleared on every call, so only the running band leaves it alerted.
        if (distance > FOLLOW_DISTANCE) {
            npc.setPosition(pos);
        } else if (distance > MIN_RUN_DISTANCE) {
            npc.setAlerted(true, 1);
            npc.moveTo(pos);
        } else if (distance > MAX_APPROACH_DISTANCE) {
            npc.moveTo(pos);
        }
    }

    /**************************************************************************
     * RayCastResult callback
     ************************************************************************/

    private CallbackRayCastResult getPlayerCallbackResult(Player player)
    {
        // Creates the callback on first use and reuses it on every later tick.
        return playerCallbackResultMap
            .computeIfAbsent(player, (key) -> new CallbackRayCastResult(key));
    }

    /**
     * Using the player position as source we determine
     * which animal is in front of the player and thus could
     * be shown a label
     * This is called within the timer task
     */
    private void raycastPlayerToNpc()
    {
        // Raycasts from every connected player on every tick. Each result is delivered to that
        // player's own callback.
        for (Player player : getServer().getAllPlayers())
            player.raycast(COLLISIONTYPES, getPlayerCallbackResult(player));
    }

    /**
     * Turns a player's raycast result into a label update. It records in abm_raycast_idle whether
     * the last result hit an animal, which tells showNameAction to take the old label out first.
     */
    class CallbackRayCastResult implements Callback<RayCastResult> {

        private final Player player;

        CallbackRayCastResult(Player p_player)
        {
            player = p_player;
        }

        @Override
        public void onCall(RayCastResult result)
        {
            if (result == null) return;

            // Hits farther than 100 are ignored without changing the idle flag. The label's
            // visible range and showLabel's limit use the same 100.
            if (result.getDistance() > 100.0f) return;

            Object collisionObject = result.getCollisionObject();

            Npc npc = null;

            if (collisionObject != null && collisionObject instanceof Npc)
                npc = (Npc) collisionObject;

            // Only Type.Animal gets a label, so mounts never show one here even though they accept
            // interactions.
            if (npc != null && npc.getType() == Npc.Type.Animal)
            {
                Animal animal = AnimalController.getAnimal(npc);

                showNameAction(player, animal);
                // Cleared after the label is shown, so the next animal hit updates the label
                // without removing it first.
                player.setAttribute("abm_raycast_idle", false);

                return;
            }

            // No hit, or a hit on something other than an animal, marks the player idle. The label
            // itself stays in the world until showNameAction next runs with the flag set.
            player.setAttribute("abm_raycast_idle", true);
        }
    }

    /*
     * Here we show (display) the name of a hit animal.
     *
     * Display-Position using distance from player to the animal:
     * World3DText text => position must be set to animal position
     * World3DText text => billboard = true
     * - this shows the label always facing the player
     * World3DText text => visibleRange(distance)
     * - we have to select a text size that fits over all distances
     * World3DText text => fontSize as function of distance
     */
    private void showNameAction(Player player, Animal animal)
    {
        // Uses the single label created at spawn. Players without it are skipped before any other
        // attribute is read.
        World3DText text = (World3DText) player.getAttribute("abm_3d_label");

        if (text == null)
            return;

        // When the previous raycast hit nothing, the label is taken out of the world before it is
        // placed again for this animal.
        boolean wasIdle = (boolean) player.getAttribute("abm_raycast_idle");

        if (wasIdle)
            player.removeWorldElement(text);

        if (AnimalController.removeAnimalIfDead(animal)) return;

        showLabel(player, animal, text);
    }

    /*
     * Here we calculate the size and position of the 3D Text
     * showing the Name (and status), as well as the color.
     */
    private static void showLabel(Player player, Animal animal, World3DText text)
    {
        // Players who switched labels off get nothing. The label already in the world is not
        // removed here.
        boolean showLabels = (boolean) player.getAttribute("abm_show_labels");
        if (!showLabels) return;

        Npc npc = animal.getNpc();
        float distance = npc.getPosition().distance(player.getPosition());

        ABMResourceBundle bundle = getBundleFor(player);

        String t = getNameOrDefault(player, animal);

        // Colour and second line depend on ownership: a wild animal is yellow with a wild marker,
        // an own animal is green with its status, and another rancher's animal is light blue with
        // the owner's name.
        int fcolor;
        if (!animal.isOwned()) {
            //
            // yellow -> wild animal name + wild animal
            //
            fcolor = 0xffff00ff;
            t += "\n(" + bundle.getVal("label.wild") + ")";
        } else
        if (animal.isOwnedByPlayer(player.getDbID())) {
            //
            // green -> animal name + animal status
            //
            Animal taggedAnimal = AnimalController.getFollowingTaggedAnimal(player);

            // The follower shows only its following status. Other own animals list prolific or the
            // pregnancy percentage, then leashed and invincible, joined by commas, and get no
            // second line if none of these apply.
            if (animal == taggedAnimal) {
                t += "\n(" + bundle.getVal("label.following") + ")";
            } else {
                ArrayList<String> labels = new ArrayList<>();
                if (animal.isProlific()) {
                    labels.add(bundle.getVal("label.prolific"));
                } else {
                    if (animal.isPregnant()) {
                        // For example, progress 3000 against MIN_PREG_TIME 6000 gives 50.0 %.
                        float d = (float)(animal.getPregnancyProgress() * 100.0 / MIN_PREG_TIME);
                        labels.add(bundle.getVal("label.pregnant")
                                   + " " + NumberFormats.float2_1.format(d) + " %");
                    }
                }
                if (animal.getNpc().isLocked())
                    labels.add(bundle.getVal("label.leashed"));

                if (animal.getNpc().isInvincible())
                    labels.add(bundle.getVal("label.invincible"));

                String res = String.join(", ", labels);
                if (res.length() > 0) t += "\n(" + res + ")";
            }

            fcolor = 0x00ff00ff;

        } else {
            //
            // animal of another rancher -> animal name + animal-owner name
            //
            fcolor = 0xafafffff;
            t += "\n[" + AnimalController.getAnimalsOwner(animal).getPlayerName() + "]";
        }

        /*
         * font size as a function of the distance
         */
        int s = (int)(distance / (1.0 - 1.0 / Math.exp(distance / Math.E)));

        //
        // the 3D Text is placed above the animal
        //
        float y = 2.0f;

        // The label position is built on a new vector, 2 units above the animal.
        Vector3f v = new Vector3f(npc.getPosition()).addLocal(0, y, 0);

        //
        // show the 3D Text if its  position is closer than
        // a given limit
        // (the limit is set by the visibleRange of the 3D Text)
        //
        if (distance < 100.0f) {
            // Font size s is distance / (1 - e^(-distance/e)), truncated to int. Distance 1 gives
            // 3, distance 10 gives 10, and at larger ranges s approaches the distance itself. At
            // distance 0 the expression is 0/0, and the int cast of NaN gives 0.
            text.setFontsize(s);
            text.setFontColor(fcolor);
            text.setPosition(v);
            text.setText(t);
            player.addWorldElement(text);
        }
    }


    /**************************************************************************
     * Timer functions
     ************************************************************************/

    /**
     * stepping through several loop functions (feed, progress, general)
     */
    private void timerTask()
    {
        // The shared time stamp advances first, then the loop counters, so the gated work below
        // sees this tick's counter values.
        ABMTimeStamp.INSTANCE.tick();

        // feedTimerLoop is only raised here and has no cycle of its own. feedAction is what brings
        // it back to 0.
        ++feedTimerLoop;
        ++progressTimerLoop;

        // With interval 1.0 the divisor is 6.0. The counter runs 1 to 5, and the sixth increment
        // makes 6 % 6.0 == 0, which resets it, so progress work runs on one tick in six. The same
        // pattern gives 20- and 10-tick cycles to the general counters below.
        if (progressTimerLoop % (PROGRESS_TIMER_SCALER / actionTimer.getInterval()) == 0.0f)
            progressTimerLoop = 0;

        ++generalTimerLoop1;
        if (generalTimerLoop1 % (GENERAL_TIMER_SCALER / actionTimer.getInterval()) == 0.0f)
            generalTimerLoop1 = 0;
        ++generalTimerLoop2;
        if (generalTimerLoop2 % (GENERAL_TIMER_SCALER2 / actionTimer.getInterval()) == 0.0f)
            generalTimerLoop2 = 0;

        // Per-player work comes first, then raycasts, then the gated cleanup steps. Dead-animal
        // removal and homing share generalTimerLoop1, so they run on the same tick in that order.
        executeForEachPlayer();

        raycastPlayerToNpc();

        removeDeadAnimals();

        sendAnimalsHome();
        
        removeUnownedAnimals();
    }

    /**
     * collects all non-dummy world items that can be exchanged for a reward animal
     */
    private List<WorldItem> findRewardItems()
    {
        // Scans all world items on every call and keeps the non-dummy ones whose name appears in
        // RewardItems.list.
        List<WorldItem> list = new ArrayList<>();

        Collection<WorldItem> items = getWorld().getAllItems(null);

        if (!items.isEmpty()) {
            for (WorldItem item : items) {
                if (!item.isDummy()) {
                    if (RewardItems.list.contains(item.getName())) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    private void exchangeRewardItems(Player player)
    {
        // The list is not filtered by who placed an item, so each found item is offered to every
        // player in turn, in the order the server lists players.
        List<WorldItem> items = findRewardItems();

        if (!items.isEmpty()) {
            for (WorldItem item : items) {
                processRewardAction(player, item);
            }
        }
    }

    private void executeForEachPlayer()
    {
        for (Player player : getServer().getAllPlayers()) {

            // The follower's label is refreshed on every tick, wherever the player is looking.
            showNameAction(player, AnimalController.getFollowingTaggedAnimal(player));
            // check everytime to not miss any delisted following animal
            followPlayer(player);
            // Breeding, pregnancy progress and reward exchange run only on the one tick in six
            // where progressTimerLoop is 0.
            if (progressTimerLoop == 0) {
                procreation(player);
                updatePregnancyProgress(player);

                //
                // exchange reward items placed in the world
                //
                exchangeRewardItems(player);
            }
        }
    }

    private void removeDeadAnimals()
    {
        if (generalTimerLoop1 != 0) return;

        AnimalController.removeAnimalsWithoutNpc();
    }

    private void sendAnimalsHome()
    {
        // Runs on the 20-tick cycle right after removeDeadAnimals, over the animals of all
        // players.
        if (generalTimerLoop1 != 0) return;
        
        List<Animal> list = loadAllAnimals();
        for (Animal animal : list) {
            sendAnimalHome(animal);
        }
    }
    
    private void removeUnownedAnimals()
    {
        if (generalTimerLoop2 != 0) return;
        
        AnimalController.removeUnownedAnimals();
    }

    /**
     * keeps owned animals close around their home location:
     * an animal too far away walks back home
     */
    private void sendAnimalHome(Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;

        // Animals with a negative owner id, as set on release, are left where they are.
        if (animal.getPlayerId() < 0) return;

        Npc npc = animal.getNpc();
        // Sleeping and leashed animals stay put.
        if (npc.isSleeping()) return;
        if (npc.isLocked()) return;

        Vector3f currentPosition = new Vector3f(npc.getPosition());

        Vector3f targetPosition = animal.getHomeLocation();
        float distance = currentPosition.distance(targetPosition);

        // beyond this distance from home the animal walks back
        final float MAX_RUN_DISTANCE = 10.0f;
        // For example, an animal 12 units from home walks back, while one 10 or fewer units away
        // is left to wander.
        if (distance > MAX_RUN_DISTANCE) {
            npc.moveTo(targetPosition);
        }

        // Alerted is cleared for every owned animal that gets this far on each pass, with the
        // extra argument 30, whether or not it moved.
        npc.setAlerted(false, 30);
    }

    /**
     * for each animal type with at least two prolific animals the one nearest
     * to the player becomes pregnant
     * @param player
     */
    private void procreation(Player player)
    {
        // Maps each NPC type to this player's prolific animals of that type.
        Map<Integer, List<Animal>> prolificMap
            = AnimalController.getProlificAnimals(player.getDbID());

        for (int npcType : prolificMap.keySet()) {

            // Copied so that sorting by distance does not reorder the controller's list.
            List<Animal> list = new ArrayList<>(prolificMap.get(npcType));
            // A single prolific animal of a type cannot breed.
            if (list.size() < 2) continue;

            // Sorted nearest first. Only the nearest animal changes; the others keep their
            // prolific state.
            list.sort((a1, a2) -> sortByDistance(a1, a2, player));

            Animal partner1 = list.get(0);

            // Prolific is cleared and progress set to 1. Progress 1 is positive, so
            // updatePregnancyProgress starts advancing it on the next pass.
            AnimalController.updateProlific(partner1, false);
            AnimalController.updatePregnancyProgress(partner1, 1);
            AnimalController.increaseRewardCounter(player);

            triggerEvent(new AnimalPregnantEvent(player, partner1));
        }
    }

    private int sortByDistance(Animal a1, Animal a2, Player player)
    {
        Npc n1 = a1.getNpc();
        Npc n2 = a2.getNpc();

        // Animals without an NPC compare as equal to anything.
        if (n1 == null || n2 == null) return 0;

        float distance1 = player.getPosition().distance(n1.getPosition());
        float distance2 = player.getPosition().distance(n2.getPosition());

        return Float.compare(distance1, distance2);
    }

    private void updatePregnancyProgress(Player player)
    {
        // Advances each pregnant animal of the player by PROGRESS_INTERVAL per pass. Animals with
        // progress 0 are not pregnant and are left alone.
        List<Animal> list = loadAnimals(player.getDbID());

        Animal p = null;
        for (Animal animal : list) {
            if (AnimalController.removeAnimalIfDead(animal)) continue;

            int pregnancyProgress = animal.getPregnancyProgress();

            if (pregnancyProgress > 0) {
                pregnancyProgress += PROGRESS_INTERVAL;
                // Past MIN_PREG_TIME an awake animal becomes the birth candidate, while a sleeping
                // one loses REV_PREG_TIME. If several are ready in one pass, only the last one in
                // list order gives birth; the others keep their progress for later passes.
                if (pregnancyProgress > MIN_PREG_TIME) {
                    Npc npc = animal.getNpc();
                    if (npc.isSleeping()) {
                        // we reverse the procreation process
                        pregnancyProgress -= REV_PREG_TIME;
                    } else p = animal;
                }
                // Written back for every pregnant animal, the candidate included. giveBirth then
                // overwrites the candidate's progress with 0 or 1.
                AnimalController.updatePregnancyProgress(animal, pregnancyProgress);
            }
        }

        giveBirth(player, p);
    }

    private void giveBirth(Player player, Animal animal)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;

        List<Animal> list = loadAnimals(player.getDbID());

        ABMResourceBundle bundle = getBundleFor(player);

        // At the ownership limit the birth is postponed by restarting progress at 1, which means
        // another full pregnancy before the next attempt.
        if (list.size() < getMaxOwnableAnimals()) {

            AnimalController.updatePregnancyProgress(animal, 0);

            Npc npc = animal.getNpc();

            // The newborn spawns 2 units ahead along the mother's view direction and faces the
            // same way.
            Vector3f pos = new Vector3f(npc.getPosition())
                .addLocal(npc.getViewDirection().multLocal(2.0f));
            Quaternion q = new Quaternion();
            q.lookAt(npc.getViewDirection());

            Animal newAnimal = spawnAnimal(player, npc.getTypeID(), pos, q);

            // The offspring and reward counters are raised before ownership is assigned. newOwner
            // then hands the newborn to the player and names it.
            AnimalController.increaseOffspringCounter(player);
            AnimalController.increaseRewardCounter(player);

            triggerEvent(new AnimalBornEvent(player, newAnimal));

            newOwner(player, newAnimal);

        } else {
            AnimalController.updatePregnancyProgress(animal, 1);

            triggerEvent(new PlayerAnimalLimitReachedEvent (player, bundle.getVal("birth.fail")));
        }
    }

    /**************************************************************************
     * Create and Load animal functions
     ************************************************************************/

    private Animal spawnAnimal(Player player, int type, Vector3f pos, Quaternion quat)
    {
        // The type id is narrowed to short for spawnNpc. The default name is derived from the
        // player and the new NPC.
        Npc newNpc = getWorld().spawnNpc((short) type, pos, quat);

        String name = ABMUtil.getDefaultName(player, newNpc);

        return AnimalController.newAnimal(player, newNpc, name);
    }

    /**
     * Second delegate of each RewardAction. It reports the animal name, the points required and
     * the player's current points for this type, and leaves the item in place.
     */
    private void noReward(Player player, WorldItem item, int type)
    {
        String animalName = AnimalType.name(type);
        int requiredPoints = AnimalType.reward(type);
        int currentPoints = AnimalController.getRewardCounter(player);
        triggerEvent(new PlayerInsufficientPointsEvent(player, animalName, requiredPoints, currentPoints));
    }

    private void rewardAction(Player player, WorldItem item, int type)
    {
        // The position is copied before the item is destroyed, and the new animal gets an identity
        // rotation.
        Vector3f pos = new Vector3f(item.getPosition());
        Quaternion q = new Quaternion();

        item.destroy();

        Animal newAnimal = spawnAnimal(player, type, pos, q);

        // Points are deducted by animal type after the animal has spawned.
        AnimalController.decRewardCounter(player, type);

        triggerEvent(new AnimalRewardEvent(player, newAnimal));

        newOwner(player, newAnimal);

    }

    private void processRewardAction(Player player, WorldItem item)
    {
        // The ownership limit is checked before the action runs, so a player at the limit never
        // consumes a reward item.
        List<Animal> list = loadAnimals(player.getDbID());

        ABMResourceBundle bundle = getBundleFor(player);

        if (list.size() < getMaxOwnableAnimals()) {
            RewardAction action = RewardItems.getAction(item.getName());
            action.execute(player, item);
        } else {
            triggerEvent(new PlayerAnimalLimitReachedEvent (player, bundle.getVal("reward.fail")));
        }
    }

    private static String getNameOrDefault(Player player, Animal animal)
    {
        return ABMUtil.getNameOrDefault(player, animal);
    }

    private static int getMaxOwnableAnimals()
    {
        return ABMPreferencesHandler.getMaxAnimals();
    }

    /**************************************************************************
     * PlayerCommand Event handling:
     * Process Command strings and extend functions of AnimalBreedMaster
     ************************************************************************/

    @EventMethod(Threading.Async)
    public void onPlayerCommand(PlayerCommandEvent evt)
    {
        // The handlers run in order, and each true result ends the chain. For an admin,
        // processAdminOnlyCommands also returns true for any command with fewer than two tokens or
        // not starting with abm. So admins reach user and debug handling only with abm subcommands
        // that the admin switch does not know.
        if (processAdminOnlyCommands(evt)) return;

        if (processUserCommands(evt)) return;

        processDebugCommands(evt);
    }

    private boolean processAdminOnlyCommands(PlayerCommandEvent evt)
    {
        Player admin = evt.getPlayer();
        if (!admin.isAdmin()) return false;

        // Both spaces and slashes separate tokens, so "/abm erase 12" yields abm, erase and 12.
        StringTokenizer st = new StringTokenizer(evt.getCommand(), " /");
        if (st.countTokens() < 2) return true;

        String cmd = st.nextToken();
        if (!"abm".equals(cmd)) return true;

        boolean ret = true;
        cmd = st.nextToken();
        switch (cmd) {
            case "admin":
                admin.sendTextMessage("processing admin commands");
                break;
            case "erase":
                // Without an id token, erase does nothing.
                if (st.countTokens() > 0) {
                    int playerId = ABMUtil.getInteger(st.nextToken());
                    AnimalController.deleteAllAnimalsFromPlayer(playerId);
                }
                break;
            case "listplayers":
            case "listranchers":
                listRanchersCmd(admin, st);
                break;
            case "listanimals":
                listAnimalsAdminCmd(admin, st);
                break;
            case "gotoanimal":
                gotoAnimalCmd(admin, st);
                break;
            case "goback":
                gobackCmd(admin, st);
                break;
            case "changeowner":
                changeOwnerCmd(admin, st);
                break;
            case "reset":
                resetCmd(admin, st);
                break;
            case "rename":
            case "renaming":
                if (st.countTokens() > 0) {
                    String bool = st.nextToken();
                    // matches requires the whole string to match, so only exactly true or false is
                    // accepted, and any other word is ignored without a message.
                    if (bool.matches("^true|false$")) {
                        // The preference is written first and the toggle applied afterwards, the
                        // same pairing used in onEnable.
                        ABMPreferencesHandler.setRenamingActive(bool);
                        InteractionItem.toggleRenameAction();
                        admin.sendTextMessage("[#ffff00]renaming set to [#7fff00]"
                                              + ABMPreferencesHandler.isRenamingActive());
                    }
                }
                break;
            case "invincible":
                if (st.countTokens() > 0) {
                    String bool = st.nextToken();
                    if (bool.matches("^true|false$")) {
                        ABMPreferencesHandler.setInvincibleActionActive(bool);
                        InteractionItem.toggleInvincibleAction();
                        admin.sendTextMessage("[#ffff00]invincible set to [#7fff00]"
                                              + ABMPreferencesHandler.isInvincibleActionActive());
                    }
                }
                break;
            case "rewsys":
                if (st.countTokens() > 0) {
                    String bool = st.nextToken();
                    if (bool.matches("^true|false$")) {
                        ABMPreferencesHandler.setRewardSystemActive(bool);
                        InteractionItem.toggleRewardSystem();
                        admin.sendTextMessage("[#ffff00]reward system set to [#7fff00]"
                                              + ABMPreferencesHandler.isRewardSystemActive());
                    }
                }
                break;
            case "warpallhome":
                warpAllAnimalsHome();
                break;
            case "helpfile":
                writeHelp(admin);
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    private boolean processUserCommands(PlayerCommandEvent evt)
    {
        Player player = evt.getPlayer();

        StringTokenizer st = new StringTokenizer(evt.getCommand(), " /");
        // Tokenizes the same way as the admin handler. Commands that are not abm return true here
        // and end the chain.
        if (st.countTokens() < 2) return true;

        String cmd = st.nextToken();
        if (!"abm".equals(cmd)) return true;

        boolean ret = true;
        cmd = st.nextToken();
        switch (cmd) {
            case "user":
                player.sendTextMessage("processing user commands");
                break;
            case "help":
                printHelp(player);
                break;
            case "count":
                if (st.countTokens() > 0)
                    countAnimalsCmd(player, st.nextToken());
                break;
            case "list":
                if (st.countTokens() > 0)
                    listAnimalsCmd(player, st.nextToken());
                break;
            case "warphome":
                if (st.countTokens() > 0)
                    warpHomeCommand(player, st.nextToken());
                break;
            case "lang":
                if (st.countTokens() > 0) {
                    String lang = st.nextToken();
                    ABMUtil.initBundle(player, lang);
                }
                break;
            case "label":
            case "labels":
            case "showlabel":
            case "showlabels":
                if (st.countTokens() > 0) {
                    String onOff = st.nextToken();
                    // Only exactly on or off changes the flag that showLabel reads.
                    if (onOff.matches("off|on")) {
                        player.setAttribute("abm_show_labels", "on".equals(onOff));
                    }
                }
                break;
            case "chat":
            case "showchat":
                if (st.countTokens() > 0) {
                    String onOff = st.nextToken();
                    // Stored in abm_show_chat_msg, which initPlayer sets to true at spawn.
                    if (onOff.matches("off|on")) {
                        player.setAttribute("abm_show_chat_msg", "on".equals(onOff));
                    }
                }
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Prints per-type counts, with type names taken from AnimalType. The word all prints every
     * type plus the total against the ownership limit.
     */
    private static void countAnimalsCmd(Player player, String animalType)
    {
        String hl = "Counting " + animalType + ":";
        // The dash line is as long as the heading; for example, "Counting all:" gets 13 dashes.
        String us = String.join("", Collections.nCopies(hl.length(), "-"));

        player.sendTextMessage("");
        player.sendTextMessage("[#7fff00]" + hl);
        player.sendTextMessage("[#7fff00]" + us);

        List<Animal> animals = loadAnimals(player.getDbID());
        if (animals.size() < 1) {
            player.sendTextMessage("[#ffff00]  No animals found.");
            return;
        }

        // Animals without an NPC are left out of the map, so the per-type counts can add up to
        // less than the printed total.
        Map<String, List<Animal>> animalMap = createAnimalMap(animals);

        if ("all".equals(animalType)) {

            Set<String> names = animalMap.keySet();

            for (String name : names) {
                player.sendTextMessage("[#ffff00]  " + name + " count: [#7fff00]"
                                       + animalMap.get(name).size());
            }

            player.sendTextMessage("[#ffff00]  total: [#7fff00]" + animals.size()
                                   + "[#ffff00] of max. [#7fff00]"
                                   + getMaxOwnableAnimals());
        } else if (animalMap.containsKey(animalType)) {

            player.sendTextMessage("[#ffff00]  " + animalType + " count: [#7fff00]"
                                   + animalMap.get(animalType).size());
        } else {
            player.sendTextMessage("[#ffff00]  No animals of type [#7fff00]" + animalType
                                   + "[#ffff00] found.");
        }
    }

    private static void listAnimalsCmd(Player player, String animalType)
    {
        String hl = "Listing " + animalType + ":";
        String us = String.join("", Collections.nCopies(hl.length(), "-"));

        player.sendTextMessage("");
        player.sendTextMessage("[#7fff00]" + hl);
        player.sendTextMessage("[#7fff00]" + us);

        List<Animal> animals = loadAnimals(player.getDbID());
        if (animals.size() < 1) {
            player.sendTextMessage("[#ffff00]  No animals found.");
            return;
        }

        Map<String, List<Animal>> animalMap = createAnimalMap(animals);

        if ("all".equals(animalType)) {

            Collection<List<Animal>> lists = animalMap.values();
            for (List<Animal> subList : lists)
                listAnimalsSubList(player, subList);
        } else if (animalMap.containsKey(animalType)) {

            listAnimalsSubList(player, animalMap.get(animalType));
        } else {
            player.sendTextMessage("[#ffff00]  No animals of type [#7fff00]" + animalType
                                   + "[#ffff00] found.");
        }
    }

    /**
     * Prints one numbered line per animal with its id, position and distance. Animals without an
     * NPC are skipped and do not use up a number.
     */
    private static void listAnimalsSubList(Player player, List<Animal> list)
    {
        ABMResourceBundle bundle = getBundleFor(player);

        int lfd = 1;
        for (Animal animal : list) {

            Npc npc = animal.getNpc();
            if (npc == null) continue;

            String type = AnimalType.name(AnimalType.filterNpcType(npc.getTypeID()));

            Vector3f currentPosition = npc.getPosition();
            // The distance is halved before being printed with an m suffix. The coordinates are
            // printed as they are, without decimals.
            String distance = String.format("%3.0f", currentPosition
                                            .distance(player.getPosition()) / 2.0f);
            String xPos = String.format("%4.0f", currentPosition.getX());
            String yPos = String.format("%4.0f", currentPosition.getY());
            String zPos = String.format("%4.0f", currentPosition.getZ());

            player.sendTextMessage("[#ffff00]  " + type + " "
                                   + String.format("%2d", lfd)
                                   + ": ID: [#7fff00]" + animal.getNpcId()
                                   + "[#ffff00], Pos: X[#7fff00]" + xPos + "[#ffff00]"
                                   + ", Y[#7fff00]" + yPos + "[#ffff00]"
                                   + ", Z[#7fff00]" + zPos + "[#ffff00]"
                                   + " Dist: [#7fff00]" + distance + "m[#ffff00]"
                                   + " (" + animal.getNpcName() + ")");
            ++lfd;
        }
    }

    /**
     * Groups animals by the type name derived from the NPC type id. As a HashMap, it does not keep
     * the order in which types were first seen.
     */
    private static Map<String, List<Animal>> createAnimalMap(List<Animal> animals)
    {
        HashMap<String, List<Animal>> cntMap = new HashMap<>();

        for (Animal animal : animals) {

            Npc npc = animal.getNpc();
            if (npc == null) continue;

            String type = AnimalType.name(AnimalType.filterNpcType(npc.getTypeID()));

            cntMap.putIfAbsent(type, new ArrayList<>());
            cntMap.get(type).add(animal);
        }

        return cntMap;
    }

    /**
     * Debug output of every non-dummy world item, with its related player and its distance to that
     * player.
     */
    private void listItems(Player player)
    {
        Collection<WorldItem> items = getWorld().getAllItems(null);
        for (WorldItem item : items)
        {
            if (!item.isDummy()) {
                player.sendTextMessage("item: " + item.getName()
                                       + " rel: " + item.getRelatedPlayer().getName());
                player.sendTextMessage("dist: "
                                       + item.getPosition().distance(item.getRelatedPlayer().getPosition()));
            }
        }
    }

    /**
     * The word all warps every owned animal. Any other token is taken as an NPC id, and only
     * positive ids are tried.
     */
    private void warpHomeCommand(Player player, String token)
    {
        if ("all".equals(token)) {
            warpAllPlayerAnimalsHome(player);
        } else {
            int animalId = ABMUtil.getInteger(token);
            if (animalId > 0)
                warpAnimalHome(player, animalId);
        }
    }

    private void warpAllPlayerAnimalsHome(Player player)
    {
        List<Animal> list = loadAnimals(player.getDbID());
        for (Animal animal : list) {
            warpAnimalHome(player, animal.getNpcId());
        }
    }

    /**
     * Teleports one animal to its stored home if this player owns it. Unknown ids and other
     * players' animals are ignored.
     */
    private void warpAnimalHome(Player player, int animalId)
    {
        if (animalId < 1) return;

        Npc npc = getWorld().getNpc(animalId);

        if (npc == null) return;

        Animal animal = AnimalController.getAnimal(npc);
        if (!animal.isOwnedByPlayer(player.getDbID())) return;

        Vector3f targetPosition = animal.getHomeLocation();
        npc.setPosition(targetPosition);
    }

    private void warpAllAnimalsHome()
    {
        // The admin variant works over all animals. It skips unowned ones and any home with a NaN
        // coordinate.
        Collection<Animal> list = loadAllAnimals();
        for (Animal animal : list) {
            if (animal.getPlayerId() < 0) continue;
            Npc npc = getWorld().getNpc(animal.getNpcId());
            if (npc != null) {
                Vector3f pos = animal.getHomeLocation();
                // A NaN anywhere makes the sum NaN, so (1, NaN, 3) is skipped.
                if (!Float.isNaN(pos.getX() + pos.getY() + pos.getZ()))
                    npc.setPosition(pos);
            }
        }
    }

    /**
     * Reached only for abm subcommands that no earlier handler recognised. Unknown subcommands are
     * ignored.
     */
    private void processDebugCommands(PlayerCommandEvent evt)
    {
        Player player = evt.getPlayer();

        StringTokenizer st = new StringTokenizer(evt.getCommand(), " /");
        if (st.countTokens() < 2) return;

        String cmd = st.nextToken();
        if (!"abm".equals(cmd)) return;
        cmd = st.nextToken();
        switch (cmd) {
            case "debug":
                player.sendTextMessage("processing debug commands");
                break;
            case "items":
                listItems(player);
                break;
            case "pos":
                printPosition(player);
                break;
            case "procreation":
                // Runs a procreation pass for the caller at once, outside the timer cycle.
                procreation(player);
                break;
            case "worlditems":
                exchangeRewardItems(player);
                break;
            case "mouseon":
                player.sendTextMessage("mouse cursor visible");
                player.setMouseCursorVisible(true);
                break;
            case "mouseoff":
                player.sendTextMessage("mouse cursor invisible");
                player.setMouseCursorVisible(false);
                break;
            case "npcdef":
            {
                // Sends every NPC definition to chat and also writes it through FW without
                // timestamps.
                FW.setWithTimestamp(false);
                List<Definitions.NpcDefinition> npcDefs = Definitions.getAllNpcDefinitions();
                for (Definitions.NpcDefinition definition : npcDefs) {
                    String out = definition.getID() + " " + definition.getName()
                                 + " " + definition.getAttackReaction()
                                 + " " + definition.getNpcType();
                    chatMessage(player, out);
                    FW.writeToFile(out);
                }
                break;
            }
            default:
                break;
        }
    }

    private void printPosition(Player player)
    {
        player.sendTextMessage("pos:" + player.getChunkPosition() + " "
                                      + player.getBlockPosition()  + " "
                                      + player.getPosition() );
    }

    /**
     * Handed to AnimalMap in the constructor as its NPC lookup.
     */
    private Npc getNpc(int npcId)
    {
        return getWorld().getNpc(npcId);
    }

    private static void chatMessage(Player player, String message)
    {
        ABMUtil.chatMessage(player, message);
    }

    private static List<Animal> loadAllAnimals()
    {
        return AnimalController.getAllAnimals();
    }

    private static List<Animal> loadAnimals(int loadPlayerId)
    {
        return AnimalController.getPlayersAnimals(loadPlayerId);
    }


    /**************************************************************************
     * AnimalBreedMasterPlugin API
     ************************************************************************/

    @Override
    public int countAnimals(int playerId)
    {
        return AnimalController.getRancher(playerId).countAnimals();
    }

    @Override
    public List<Rancher> listRanchers()
    {
        // addAll copies the elements into a new list, so changes to the returned list do not touch
        // the controller's collection.
        List<Rancher> ranchers = new ArrayList<>();

        ranchers.addAll(AnimalController.getAllRanchers());

        return ranchers;
    }


    @Override
    public List<carsten.risingworld.api.abm.Animal> listAnimals(int playerDbId)
    {
        // Copies the player's animals into a new list typed with the API's Animal interface.
        List<carsten.risingworld.api.abm.Animal> animals = new ArrayList<>();

        animals.addAll(loadAnimals(playerDbId));

        return animals;
    }

    /**
     * the new owner becomes owner of the Animal. all data is updated and all event listeners
     * are informed
     * @param animal the animal that changes the owner
     * @param newPlayerId the new owner
     * @return boolean true, if owner sucessfully changed
     */
    @Override
    public boolean changeOwner(carsten.risingworld.api.abm.Animal animal, int newPlayerId)
    {
        // The new owner is looked up only to deliver events. When getPlayer finds no player for an
        // id, that side gets no event.
        Player newPlayer = getServer().getPlayer(newPlayerId);
        // The limit is checked against the new owner's current count. With a limit of 20, a
        // rancher holding 19 accepts one more, and one holding 20 refuses.
        if (countAnimals(newPlayerId) < getMaxOwnableAnimals()) {
            Player oldPlayer = getServer().getPlayer(animal.getPlayerId());

            // Through AnimalController, the owner id is changed first and the home location is
            // reset second. The events for the old and new owner follow.
            AnimalController.updatePlayerId((Animal)animal, newPlayerId);
            AnimalController.updateAnimalHomeLocation((Animal)animal);

            if (oldPlayer != null)
                triggerEvent(new AnimalOwnerReleasedEvent(oldPlayer, (Animal)animal));
            if (newPlayer != null)
                triggerEvent(new AnimalOwnerChangedEvent(newPlayer, (Animal)animal));

            return true;

        } else {
            // On refusal only the intended new owner is told, and the animal keeps its current
            // owner.
            if (newPlayer != null) {
                triggerEvent(new PlayerAnimalLimitReachedEvent(
                    newPlayer, getBundleFor(newPlayer).getString("owner.fail")));
            }
        }
        return false;
    }

    /**
     * change owner for all animals from old (player id) to new (player id)
     * @param oldPlayerId old animal owner
     * @param newPlayerId new animal owner
     * @return return boolean: true if all new animals were accepted, false otherwise (wether none or some)
     */
    @Override
    public boolean changeOwnerAllAnimals(int oldPlayerId, int newPlayerId)
    {
        // Stops at the first refused transfer, so animals moved before it stay moved. An empty
        // list returns false.
        List<Animal> list = loadAnimals(oldPlayerId);

        boolean success = false;
        for (Animal animal : list) {
            success = changeOwner(animal, newPlayerId);
            if (!success) break;
        }

        return success;
    }

    @Override
    public carsten.risingworld.api.abm.Animal getAnimalByGlobalNpcId(int npcGlobalId)
    {
        return AnimalController.getAnimal(npcGlobalId);
    }

    @Override
    public boolean resetLock(int npcId)
    {
        // The API object is cast to this plugin's Animal. The result reports whether the animal is
        // now unlocked.
        Animal animal = (Animal)getAnimalByGlobalNpcId(npcId);
        animal.setLocked(false);
        return !animal.isLocked();
    }

    @Override
    public boolean resetLockAllAnimals(int playerId)
    {
        List<Animal> list = loadAnimals(playerId);

        // Uses the same early-stop pattern as changeOwnerAllAnimals, and an empty list also
        // reports false.
        boolean success = false;
        for (Animal animal : list) {
            success = resetLock(animal.getNpcId());
            if (!success) break;
        }

        return success;
    }

    @Override
    public boolean resetInvincible(int npcId)
    {
        // Clears invincibility and reports whether the animal is now vulnerable.
        Animal animal = (Animal)getAnimalByGlobalNpcId(npcId);
        animal.setInvincible(false);
        return !animal.isInvincible();
    }

    @Override
    public boolean resetInvincibleAllAnimals(int playerId)
    {
        List<Animal> list = loadAnimals(playerId);

        boolean success = false;
        for (Animal animal : list) {
            success = resetInvincible(animal.getNpcId());
            if (!success) break;
        }

        return success;
    }


    /**************************************************************************
     * AnimalBreedMasterPlugin Internal commands
     ************************************************************************/

    private void resetCmd(Player player, StringTokenizer st)
    {
        // Dispatches reset lock or reset invincible. Other words are ignored, and a missing
        // argument prints the usage text.
        if (st.countTokens() > 0) {

            String token = st.nextToken();
            if (token.matches("^lock$")) {

                resetLockCmd(player, st);

            } else if (token.matches("^invincible$")) {

                resetInvincibleCmd(player, st);
            }
        } else {
            player.sendTextMessage("[#ff7f3f]USAGE:");
            player.sendTextMessage("[#ffff3f]/abmapi reset lock rancher ID [#3fff3f]unleashes all animals from player with given ID");
            player.sendTextMessage("[#ffff3f]/abmapi reset lock animal ID [#3fff3f]unleashes one animal with given ID");
            player.sendTextMessage("[#ffff3f]/abmapi reset invincible rancher ID [#3fff3f]makes all animals from player with given ID vulnerable");
            player.sendTextMessage("[#ffff3f]/abmapi reset invincible animal ID [#3fff3f]makes one animal with given ID vulnerable");
            player.sendTextMessage("");
        }
    }

    private void resetLockCmd(Player player, StringTokenizer st)
    {
        // Needs both a target kind and an id. Both player and rancher mean all animals of one
        // owner.
        if (st.countTokens() > 1) {

            String token = st.nextToken();
            int id = ABMUtil.getInteger(st.nextToken());

            if (token.matches("^player|rancher$")) {

                boolean success = resetLockAllAnimals(id);
                player.sendTextMessage("[#ffff3f]reset lock rancher [#3fff3f]" + id + " "
                                       +(success ? " [#3fff3f]SUCCESS" : " [#ff7f3f]FAILED"));

            } else if (token.matches("^animal$")) {

                boolean success = resetLock(id);
                player.sendTextMessage("[#ffff3f]reset lock animal [#3fff3f]" + id + " "
                                       + (success ? " [#3fff3f]SUCCESS" : " [#ff7f3f]FAILED"));
            }
        } else {
            player.sendTextMessage("[#ff7f3f]USAGE:");
            player.sendTextMessage("[#ffff3f]/abmapi reset lock rancher ID [#3fff3f]unleashes all animals from player with given ID");
            player.sendTextMessage("[#ffff3f]/abmapi reset lock animal ID [#3fff3f]unleashes one animal with given ID");
            player.sendTextMessage("");
        }
    }

    private void resetInvincibleCmd(Player player, StringTokenizer st)
    {
        // Uses the same argument rules as resetLockCmd, applied to invincibility.
        if (st.countTokens() > 1) {

            String token = st.nextToken();
            int id = ABMUtil.getInteger(st.nextToken());

            if (token.matches("^player|rancher$")) {

                boolean success = resetInvincibleAllAnimals(id);
                player.sendTextMessage("[#ffff3f]reset invincible rancher " + id + " "
                                       + (success ? " [#3fff3f]SUCCESS" : " [#ff7f3f]FAILED"));

            } else if (token.matches("^animal$")) {

                boolean success = resetInvincible(id);
                player.sendTextMessage("[#ffff3f]reset invincible animal " + id + " "
                                       + (success ? " [#3fff3f]SUCCESS" : " [#ff7f3f]FAILED"));
            }
        } else {
            player.sendTextMessage("[#ff7f3f]USAGE:");
            player.sendTextMessage("[#ffff3f]/abmapi reset invincible rancher ID [#3fff3f]makes all animals from player with given ID vulnerable");
            player.sendTextMessage("[#ffff3f]/abmapi reset invincible animal ID [#3fff3f]makes one animal with given ID vulnerable");
            player.sendTextMessage("");
        }
    }

    /**
     * The old name is kept for the rename event. A null new name falls back to the default built
     * from the animal's NPC.
     */
    private void renameAnimal(Player player, Animal animal, String p_newName)
    {
        if (AnimalController.removeAnimalIfDead(animal)) return;

        String oldName = animal.getNpcName();
        String newName = p_newName;

        if (newName == null)
            newName = ABMUtil.getDefaultName(player, animal.getNpc());

        AnimalController.updateAnimalName(animal, newName);

        triggerEvent(new AnimalRenamedEvent(player, animal, oldName));
    }

    private void newOwner(Player player, Animal animal)
    {
        // Transfers the animal to the player and, on success, stores the current or default name
        // as its name. On failure the player gets a limit-reached event with the owner.fail text.
        boolean success = changeOwner(animal, player.getDbID());

        if (success) {
            AnimalController.updateAnimalName(animal, getNameOrDefault(player, animal));
        } else {
            triggerEvent(new PlayerAnimalLimitReachedEvent(
                    player, getBundleFor(player).getString("owner.fail")));
        }
    }

    private void changeOwnerCmd(Player player, StringTokenizer st)
    {
        // Expects a kind plus two ids. For rancher, both ids are player ids; for animal, the first
        // id is an NPC id.
        if (st.countTokens() > 2) {

            String token = st.nextToken();
            int id1 = ABMUtil.getInteger(st.nextToken());
            int id2 = ABMUtil.getInteger(st.nextToken());

            if (token.matches("^player|rancher$")) {

                boolean success = changeOwnerAllAnimals(id1, id2);
                player.sendTextMessage("[#ffff3f]changeowner " + "rancher: " + "old rancher " + id1
                                       + " > " + "new rancher " + id2
                                       + (success ? " [#3fff3f]SUCCESS" : " [#ff7f3f]FAILED"));

            } else if (token.matches("^animal$")) {

                Animal animal = AnimalController.getAnimal(id1);

                boolean success = changeOwner(animal, id2);
                player.sendTextMessage("[#ffff3f]changeowner " + "animal id " + id1
                                       + " > " + "new rancher " + id2
                                       + (success ? " [#3fff3f]SUCCESS" : " [#ff7f3f]FAILED"));
            }
        } else {
            player.sendTextMessage("[#FF7F3F]USAGE:");
            player.sendTextMessage("[#ffff3f]/abm changeowner rancher OLD_ID NEW_ID [#3fff3f]transfers animals from player OLD_ID to NEW_ID");
            player.sendTextMessage("      [#3fff3f](set NEW_ID = -1 to release all animals to the wild)");
            player.sendTextMessage("[#ffff3f]/abm changeowner animal NPC_ID PLAYER_ID [#3fff3f]transfers animal NPC_ID to player PLAYER_ID");
            player.sendTextMessage("      [#3fff3f](set PLAYER_ID = -1 to release the animal to the wild)");
            player.sendTextMessage("");
        }
    }

    private void listRanchersCmd(Player player, StringTokenizer st)
    {
        // Lists only ranchers that currently own animals. An optional token filters them by
        // case-insensitive name prefix.
        List<Rancher> ranchers = listRanchers()
            .stream().filter(p_rancher -> p_rancher.countAnimals() > 0).collect(Collectors.toList());

        String prefix = "";
        if (st.countTokens() > 0) {
            String token = st.nextToken().toLowerCase();
            ranchers = ranchers.stream().filter((p_rancher)
                -> p_rancher.getPlayerName().toLowerCase().startsWith(token)).collect(Collectors.toList());
            prefix = token;
        }

        player.sendTextMessage("[#ffff3f]listranchers [#3fff3f]" + prefix);
        for (Rancher rancher : ranchers) {
            player.sendTextMessage("ID: " + rancher.getPlayerId() + " name: "
                                   + rancher.getPlayerName()
                                   + " [#3fff3f]# animals: " + rancher.countAnimals());
        }
    }

    private void listAnimalsAdminCmd(Player player, StringTokenizer st)
    {
        // Without an id, nothing is printed.
        if (st.countTokens() > 0) {

            int playerId = ABMUtil.getInteger(st.nextToken());

            List<carsten.risingworld.api.abm.Animal> animals = listAnimals(playerId);

            player.sendTextMessage("[#ffff3f]list animals for player id [#3fff3f]"
                                   + playerId + " [#00FF00]size: " + animals.size());

            for (carsten.risingworld.api.abm.Animal animal : animals) {

                Npc npc = animal.getNpc();
                if (npc == null) continue;

                Vector3f currentPosition = npc.getPosition();
                String distance = String.format("%3.0f", currentPosition
                                                .distance(player.getPosition()) / 2.0f);
                String xPos = String.format("%4.0f", currentPosition.getX());
                String yPos = String.format("%4.0f", currentPosition.getY());
                String zPos = String.format("%4.0f", currentPosition.getZ());
                // Animals with an empty name are shown as "(no name)".
                String name = (animal.getNpcName().length() > 0)
                    ? animal.getNpcName()
                    : "(no name)";
                player.sendTextMessage("ID: " + animal.getNpcId() + " "
                                       + name + " [#00FF00]type: " + animal.getType()
                                       + (animal.isLocked() ? " [#7FFF00]locked" : "")
                                       + (animal.isInvincible() ? " [#FF7F00]invincible": "")
                                       + "[#ffff00]"
                                       + ", Pos: X[#7fff00]" + xPos + "[#ffff00]"
                                       + ", Y[#7fff00]" + yPos + "[#ffff00]"
                                       + ", Z[#7fff00]" + zPos + "[#ffff00]"
                                       + " Dist: [#7fff00]" + distance + "m");
            }
        }
    }

    private void gotoAnimalCmd(Player player, StringTokenizer st)
    {
        if (st.countTokens() > 0) {

            int id = ABMUtil.getInteger(st.nextToken());

            Animal animal = AnimalController.getAnimal(id);
            Npc npc = animal.getNpc();

            if (npc == null) return;

            // The return point is saved only when none is stored, so after several gotos, goback
            // still returns to where the first one started.
            Vector3f pos = (Vector3f)player.getAttribute("abm_last_pos");
            if (pos == null)
                player.setAttribute("abm_last_pos", new Vector3f(player.getPosition()));

            chatMessage(player, "[#ffff3f]gotoanimal [#3fff3f]" + id);
            player.setPosition(npc.getPosition());

        } else {
            player.sendTextMessage("[#FF7F3F]USAGE:");
            player.sendTextMessage("[#ffff3f]/abm gotoanimal NPC_ID [#3fff3f]teleports the player to the animal");
            player.sendTextMessage("");
        }
    }

    private void gobackCmd(Player player, StringTokenizer st)
    {
        // Returns to the saved point and deletes it, so a second goback reports that nothing is
        // saved.
        Vector3f pos = (Vector3f)player.getAttribute("abm_last_pos");
        if (pos == null) {
            chatMessage(player, "no back position saved");
            return;
        }

        chatMessage(player, "[#ffff3f]goback");
        player.deleteAttribute("abm_last_pos");
        player.setPosition(pos);
    }

    /**
     * Prints one line per reward item with its localized name, action text and point cost.
     */
    private void printRewardList(Player player)
    {
        ABMResourceBundle bundle = getBundleFor(player);
        for (String itemName : RewardItems.getItems())
        {
            String actionName = RewardItems.getAction(itemName).actionName();
            int points = RewardItems.getAction(itemName).getRewardPoints();
            player.sendTextMessage("* [#ffff00]"
                                   + bundle.getVal("item." + itemName) + ": "
                                   + bundle.getVal(actionName) + "[#7fff00]"
                                   + points + "[#ffff00]" + bundle.getVal("action.reward.rp"));
        }
    }

    private void printItemInteraction(Player player)
    {
        ABMResourceBundle bundle = getBundleFor(player);
        for (String itemName : InteractionItem.getItems())
        {
            player.sendTextMessage("* [#ffff00]" + bundle.getVal("item." + itemName) + ": "
                                   + bundle.getVal(InteractionItem.getAction(itemName).actionName()));
        }
    }

    private void printHelp(Player player)
    {
        ABMResourceBundle bundle = getBundleFor(player);

        player.sendTextMessage("");
        player.sendTextMessage("");
        player.sendTextMessage("*************************************************************************");
        player.sendTextMessage(bundle.getVal("help.title"));
        player.sendTextMessage("*************************************************************************");
        player.sendTextMessage("* ");
        player.sendTextMessage("* " + bundle.getVal("help.descr.line1"));
        player.sendTextMessage("* " + bundle.getVal("help.descr.line2"));
        player.sendTextMessage("* ");
        player.sendTextMessage("* [#7fff00]" + bundle.getVal("help.itemlist.head"));
        printItemInteraction(player);
        // The reward section and the player's balance are printed only while the reward system
        // preference is on.
        if (ABMPreferencesHandler.isRewardSystemActive()) {
            player.sendTextMessage("* ");
            player.sendTextMessage("* [#7fff00]" + bundle.getVal("help.rewardlist.head1"));
            player.sendTextMessage("* [#7fff00]" + bundle.getVal("help.rewardlist.head2"));
            printRewardList(player);
            player.sendTextMessage("* ");
            player.sendTextMessage("* [#ffff00]"
                                   + bundle.getVal("reward.p1")
                                   + "[#7fff00]" + AnimalController.getRewardCounter(player)
                                   + "[#ffff00]" + bundle.getVal("reward.p2"));
        }
        player.sendTextMessage("* ");
        player.sendTextMessage("* " + bundle.getVal("help.readme"));
        player.sendTextMessage("*************************************************************************");
        player.sendTextMessage("");
        player.sendTextMessage("" + bundle.getVal("help.scrollinfo"));
        player.sendTextMessage("");
    }

    private void writeHelp(Player player)
    {
        ABMResourceBundle bundle = getBundleFor(player);

        // Builds help_<language>.txt under the plugin path from the caller's locale and deletes
        // any old file of that name before writing.
        FW.defFilepath = getPath() + SEP + "help_" + bundle.getLocale().getLanguage() + ".txt";
        new File(FW.defFilepath).delete();

        // Timestamps are turned off for the help text and switched back on once writing is done.
        FW.setWithTimestamp(false);
        FW.writeToFile("*************************************************************************");
        FW.writeToFile(bundle.getVal("help.title"));
        FW.writeToFile("*************************************************************************");
        FW.writeToFile("");
        FW.writeToFile(bundle.getVal("help.descr.line1"));
        FW.writeToFile(bundle.getVal("help.descr.line2"));
        FW.writeToFile("");
        FW.writeToFile(bundle.getVal("help.itemlist.head"));
        FW.writeToFile("***********************************");
        for (String itemName : InteractionItem.getItems())
        {
            FW.writeToFile("" + bundle.getVal("item." + itemName) + ": "
                           + bundle.getVal(InteractionItem.getAction(itemName).actionName()));
        }
        FW.writeToFile("");
        FW.writeToFile(bundle.getVal("help.rewardlist.head1"));
        FW.writeToFile(bundle.getVal("help.rewardlist.head2"));
        FW.writeToFile("***********************************");
        for (String itemName : RewardItems.getItems()) {
            String actionName = RewardItems.getAction(itemName).actionName();
            int points = RewardItems.getAction(itemName).getRewardPoints();
            FW.writeToFile("" + bundle.getVal("item." + itemName) + ": "
                           + bundle.getVal(actionName) + points
                           + bundle.getVal("action.reward.rp"));
        }

        FW.setWithTimestamp(true);

        chatMessage(player, "helpfile written to: " + FW.defFilepath);
    }


    /**************************************************************************
     * Internal Utility
     ************************************************************************/

    private static ABMResourceBundle getBundleFor(Player player)
    {
        return ABMUtil.getBundleFor(player);
    }

    private static void initPlayer(Player player)
    {
        // Sets the attributes the timer code reads: the reusable label and the idle flag here,
        // with the label and chat switches both defaulting to on below.
        player.setAttribute("abm_3d_label", createLabel());
        player.setAttribute("abm_raycast_idle", true);

        //
        // switch to false, if 3D Label is problem for players
        //
        player.setAttribute("abm_show_labels", true);

        //
        // switch to false, if chat messages are spammy for players
        //
        player.setAttribute("abm_show_chat_msg", true);
    }

    private static World3DText createLabel()
    {
        // One label per player, created empty and reused for every animal. Its visible range of
        // 100 matches the distance limits in onCall and showLabel.
        World3DText text = new World3DText("");
        text.setFontColor(0x00aa00ff);
        text.setBillboard(true);
        text.setAlwaysVisible(true);
        text.setVisibleRange(100.0f);
        return text;
    }
}
