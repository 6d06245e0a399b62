/*
 * Builds the /tep command tree and runs each branch against the shared store and pending-teleport
 * table. Player branches teleport to a numbered town or to the caller's own home or base, or save
 * those at the caller's current position. req and inv queue a pending entry that the target
 * settles later with accept or decline. The operator-only admin branch sets towns, changes the
 * injury and cooldown settings, and moves or clears data for players found online or by a
 * remembered name. Handlers return 1 on success and 0 on failure, and changes to towns, homes,
 * bases and settings are saved at once.
 */
package khtp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class KHTpCommands {
    private KHTpCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Town numbers must be at least 1 and a bare "town" means town 1; the cooldown must be at
        // least 0. req, inv, goto and pull use a player entity argument, so the target must be
        // online. admin tp and admin remove take a plain word instead, so players who are offline
        // can be reached through their remembered name. Town numbers are suggested from the keys
        // already stored.
        dispatcher.register(Commands.literal("tep")
                .then(Commands.literal("town")
                        .executes(context -> town(context.getSource(), 1))
                        .then(Commands.argument("number", IntegerArgumentType.integer(1))
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(townSuggestions(), builder))
                                .executes(context -> town(context.getSource(), IntegerArgumentType.getInteger(context, "number")))))
                .then(Commands.literal("home")
                        .executes(context -> home(context.getSource()))
                        .then(Commands.literal("set").executes(context -> setHome(context.getSource()))))
                .then(Commands.literal("base")
                        .executes(context -> base(context.getSource()))
                        .then(Commands.literal("set").executes(context -> setBase(context.getSource()))))
                .then(Commands.literal("req")
                        .then(Commands.argument("playerName", EntityArgument.player())
                                .executes(context -> request(context.getSource(), EntityArgument.getPlayer(context, "playerName")))))
                .then(Commands.literal("inv")
                        .then(Commands.argument("playerName", EntityArgument.player())
                                .executes(context -> invite(context.getSource(), EntityArgument.getPlayer(context, "playerName")))))
                .then(Commands.literal("accept").executes(context -> accept(context.getSource())))
                .then(Commands.literal("decline").executes(context -> decline(context.getSource())))
                .then(Commands.literal("admin")
                        .requires(KHTpCommands::isOperator)
                        .then(Commands.literal("town")
                                .then(Commands.literal("set")
                                        .executes(context -> setTown(context.getSource(), 1))
                                        .then(Commands.argument("number", IntegerArgumentType.integer(1))
                                                .executes(context -> setTown(context.getSource(), IntegerArgumentType.getInteger(context, "number"))))))
                        .then(Commands.literal("tp")
                                .then(Commands.argument("playerName", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(playerSuggestions(context.getSource()), builder))
                                        .then(Commands.literal("home")
                                                .executes(context -> adminTpSaved(context.getSource(), StringArgumentType.getString(context, "playerName"), "home")))
                                        .then(Commands.literal("base")
                                                .executes(context -> adminTpSaved(context.getSource(), StringArgumentType.getString(context, "playerName"), "base")))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("playerName", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(playerSuggestions(context.getSource()), builder))
                                        .then(Commands.literal("home")
                                                .executes(context -> adminRemove(context.getSource(), StringArgumentType.getString(context, "playerName"), "home")))
                                        .then(Commands.literal("base")
                                                .executes(context -> adminRemove(context.getSource(), StringArgumentType.getString(context, "playerName"), "base")))
                                        .then(Commands.literal("both")
                                                .executes(context -> adminRemove(context.getSource(), StringArgumentType.getString(context, "playerName"), "both")))))
                        .then(Commands.literal("whileInjured")
                                .then(Commands.literal("enable").executes(context -> setWhileInjured(context.getSource(), true)))
                                .then(Commands.literal("disable").executes(context -> setWhileInjured(context.getSource(), false))))
                        .then(Commands.literal("cooldown")
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(0))
                                        .executes(context -> setCooldown(context.getSource(), IntegerArgumentType.getInteger(context, "seconds")))))
                        .then(Commands.literal("goto")
                                .then(Commands.argument("playerName", EntityArgument.player())
                                        .executes(context -> adminGoto(context.getSource(), EntityArgument.getPlayer(context, "playerName")))))
                        .then(Commands.literal("pull")
                                .then(Commands.argument("playerName", EntityArgument.player())
                                        .executes(context -> adminPull(context.getSource(), EntityArgument.getPlayer(context, "playerName")))))));
    }

    /**
     * Towns are keyed by the decimal string of the number, so /tep town 3 looks up "3", which is
     * the form townSuggestions offers. The result is 1 only when teleportNormal reports success.
     */
    private static int town(CommandSourceStack source, int number) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TpLocation location = KHTp.store().towns.get(Integer.toString(number));
        if (location == null) {
            source.sendFailure(Component.literal("Town " + number + " has not been set."));
            return 0;
        }
        return TeleportService.teleportNormal(player, location, "town " + number) ? 1 : 0;
    }

    /**
     * Overwrites any town already stored under that number. Passing true to sendSuccess also
     * broadcasts the change to other operators.
     */
    private static int setTown(CommandSourceStack source, int number) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        KHTp.store().towns.put(Integer.toString(number), TpLocation.from(player));
        KHTp.store().save();
        source.sendSuccess(() -> TeleportService.ok("Town " + number + " set to your current location."), true);
        return 1;
    }

    /**
     * data() creates an empty entry when the player has none, so the lookup itself never gives
     * null. Only an unset home field reaches the failure branch.
     */
    private static int home(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TpLocation location = KHTp.store().data(player.getUUID()).home;
        if (location == null) {
            source.sendFailure(Component.literal("You need to set your home first with /tep home set."));
            return 0;
        }
        return TeleportService.teleportNormal(player, location, "home") ? 1 : 0;
    }

    /**
     * remember runs first so the player's current name is indexed, which lets admin tp and admin
     * remove find this home by name later.
     */
    private static int setHome(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        KHTp.store().remember(player);
        KHTp.store().data(player.getUUID()).home = TpLocation.from(player);
        KHTp.store().save();
        source.sendSuccess(() -> TeleportService.ok("Home set."), false);
        return 1;
    }

    private static int base(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TpLocation location = KHTp.store().data(player.getUUID()).base;
        if (location == null) {
            source.sendFailure(Component.literal("You need to set your base first with /tep base set."));
            return 0;
        }
        return TeleportService.teleportNormal(player, location, "base") ? 1 : 0;
    }

    /**
     * Mirrors setHome but writes the base field.
     */
    private static int setBase(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        KHTp.store().remember(player);
        KHTp.store().data(player.getUUID()).base = TpLocation.from(player);
        KHTp.store().save();
        source.sendSuccess(() -> TeleportService.ok("Base set."), false);
        return 1;
    }

    /**
     * Both players are remembered so either can later be found by name. The entry keeps both ids,
     * both names and the creation time, and accept and decline use that time to test expiry. The
     * sender's UUID is compared rather than the object, so a player cannot target themself.
     */
    private static int request(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer sender = source.getPlayerOrException();
        if (sender.getUUID().equals(target.getUUID())) {
            source.sendFailure(Component.literal("You cannot request to teleport to yourself."));
            return 0;
        }
        KHTp.store().remember(sender);
        KHTp.store().remember(target);
        KHTp.pending().put(new PendingTeleports.PendingTeleport(
                sender.getUUID(),
                target.getUUID(),
                sender.getScoreboardName(),
                target.getScoreboardName(),
                PendingTeleports.PendingTeleport.Type.REQUEST_TO_RECEIVER,
                System.currentTimeMillis()
        ));
        target.sendSystemMessage(TeleportService.ok(sender.getScoreboardName() + " wants to teleport to you. Use /tep accept or /tep decline."));
        source.sendSuccess(() -> TeleportService.ok("Teleport request sent to " + target.getScoreboardName() + "."), false);
        return 1;
    }

    /**
     * Same flow as request, but the INVITE_RECEIVER_TO_SENDER type makes accept move the target to
     * the sender instead.
     */
    private static int invite(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer sender = source.getPlayerOrException();
        if (sender.getUUID().equals(target.getUUID())) {
            source.sendFailure(Component.literal("You cannot invite yourself."));
            return 0;
        }
        KHTp.store().remember(sender);
        KHTp.store().remember(target);
        KHTp.pending().put(new PendingTeleports.PendingTeleport(
                sender.getUUID(),
                target.getUUID(),
                sender.getScoreboardName(),
                target.getScoreboardName(),
                PendingTeleports.PendingTeleport.Type.INVITE_RECEIVER_TO_SENDER,
                System.currentTimeMillis()
        ));
        target.sendSystemMessage(TeleportService.ok(sender.getScoreboardName() + " invited you to teleport to them. Use /tep accept or /tep decline."));
        source.sendSuccess(() -> TeleportService.ok("Teleport invite sent to " + target.getScoreboardName() + "."), false);
        return 1;
    }

    /**
     * peek leaves the entry in place, so if teleportNormal fails the receiver can accept again.
     * The entry is removed only on expiry, when the sender is offline, or after a successful
     * teleport.
     */
    private static int accept(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer receiver = source.getPlayerOrException();
        PendingTeleports.PendingTeleport pending = KHTp.pending().peek(receiver.getUUID());
        if (pending == null) {
            source.sendFailure(Component.literal("You do not have a pending teleport request or invite."));
            return 0;
        }
        if (pending.expired()) {
            KHTp.pending().remove(receiver.getUUID());
            source.sendFailure(Component.literal("That teleport request or invite has expired."));
            return 0;
        }

        // Only the sender's UUID is kept in the entry, so the sender is looked up live; they may
        // have left since the request was made.
        ServerPlayer sender = source.getServer().getPlayerList().getPlayer(pending.senderId());
        if (sender == null) {
            KHTp.pending().remove(receiver.getUUID());
            source.sendFailure(Component.literal("The other player is offline. Teleport cancelled."));
            return 0;
        }

        // A request moves the sender to the receiver; an invite moves the receiver to the sender.
        ServerPlayer teleporting;
        ServerPlayer destinationPlayer;
        String label;
        // label is always the name of the player being travelled to. For example, a request from A
        // to B moves A and labels the trip "B".
        if (pending.type() == PendingTeleports.PendingTeleport.Type.REQUEST_TO_RECEIVER) {
            teleporting = sender;
            destinationPlayer = receiver;
            label = receiver.getScoreboardName();
        } else {
            teleporting = receiver;
            destinationPlayer = sender;
            label = sender.getScoreboardName();
        }

        // The destination is read from the other player's position at the moment of acceptance,
        // not where they stood when the request was sent.
        if (!TeleportService.teleportNormal(teleporting, TpLocation.from(destinationPlayer), label)) {
            return 0;
        }
        KHTp.pending().remove(receiver.getUUID());
        // Only the player who did not move gets a message here. For a request, the receiver is
        // told; for an invite, the sender is told.
        if (!teleporting.getUUID().equals(receiver.getUUID())) {
            receiver.sendSystemMessage(TeleportService.ok("Teleport request accepted."));
        }
        if (!teleporting.getUUID().equals(sender.getUUID())) {
            sender.sendSystemMessage(TeleportService.ok(receiver.getScoreboardName() + " accepted your teleport invite."));
        }
        return 1;
    }

    /**
     * The entry is removed before the sender is looked up, so a decline succeeds even when the
     * sender has gone offline; they simply get no message.
     */
    private static int decline(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer receiver = source.getPlayerOrException();
        PendingTeleports.PendingTeleport pending = KHTp.pending().peek(receiver.getUUID());
        if (pending == null) {
            source.sendFailure(Component.literal("You do not have a pending teleport request or invite."));
            return 0;
        }
        if (pending.expired()) {
            KHTp.pending().remove(receiver.getUUID());
            source.sendFailure(Component.literal("That teleport request or invite has expired."));
            return 0;
        }
        KHTp.pending().remove(receiver.getUUID());
        ServerPlayer sender = source.getServer().getPlayerList().getPlayer(pending.senderId());
        if (sender != null) {
            sender.sendSystemMessage(TeleportService.error(receiver.getScoreboardName() + " declined your teleport request."));
        }
        source.sendSuccess(() -> TeleportService.ok("Teleport request declined."), false);
        return 1;
    }

    /**
     * The admin must be a player because the admin is the one who is moved. Any type other than
     * "home" reads the base field, and the tree only passes "home" or "base".
     */
    private static int adminTpSaved(CommandSourceStack source, String playerName, String type) throws CommandSyntaxException {
        ServerPlayer admin = source.getPlayerOrException();
        Optional<KHTpStore.PlayerData> data = playerData(source, playerName);
        if (data.isEmpty()) {
            source.sendFailure(Component.literal("No saved KHTp data found for " + playerName + "."));
            return 0;
        }
        TpLocation location = "home".equals(type) ? data.get().home : data.get().base;
        if (location == null) {
            source.sendFailure(Component.literal(playerName + " does not have a saved " + type + "."));
            return 0;
        }
        return TeleportService.teleportAdmin(admin, location, playerName + "'s " + type) ? 1 : 0;
    }

    /**
     * "both" clears both fields. The player entry itself is kept, and the store is saved even when
     * the fields were already empty.
     */
    private static int adminRemove(CommandSourceStack source, String playerName, String type) {
        Optional<KHTpStore.PlayerData> data = playerData(source, playerName);
        if (data.isEmpty()) {
            source.sendFailure(Component.literal("No saved KHTp data found for " + playerName + "."));
            return 0;
        }
        if ("home".equals(type) || "both".equals(type)) {
            data.get().home = null;
        }
        if ("base".equals(type) || "both".equals(type)) {
            data.get().base = null;
        }
        KHTp.store().save();
        source.sendSuccess(() -> TeleportService.ok("Removed " + type + " location data for " + playerName + "."), true);
        return 1;
    }

    /**
     * Only records the flag and saves it; the command gives no output beyond the broadcast
     * confirmation.
     */
    private static int setWhileInjured(CommandSourceStack source, boolean enabled) {
        KHTp.store().allowTeleportWhileInjured = enabled;
        KHTp.store().save();
        String state = enabled ? "enabled" : "disabled";
        source.sendSuccess(() -> TeleportService.ok("Teleporting while injured is now " + state + "."), true);
        return 1;
    }

    /**
     * The argument parser already rejects negative values. Zero is reported as disabling the
     * cooldown, for example "cooldown 0" gives "Teleport cooldown disabled.".
     */
    private static int setCooldown(CommandSourceStack source, int seconds) {
        KHTp.store().teleportCooldownSeconds = seconds;
        KHTp.store().save();
        String message = seconds == 0 ? "Teleport cooldown disabled." : "Teleport cooldown set to " + seconds + " seconds.";
        source.sendSuccess(() -> TeleportService.ok(message), true);
        return 1;
    }

    /**
     * The admin moves to the target's current position, with the target's name as the label.
     */
    private static int adminGoto(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer admin = source.getPlayerOrException();
        if (admin.getUUID().equals(target.getUUID())) {
            source.sendFailure(Component.literal("You are already yourself."));
            return 0;
        }
        return TeleportService.teleportAdmin(admin, TpLocation.from(target), target.getScoreboardName()) ? 1 : 0;
    }

    /**
     * The reverse of goto: the target moves to the admin's current position, and the label is the
     * admin's name.
     */
    private static int adminPull(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer admin = source.getPlayerOrException();
        if (admin.getUUID().equals(target.getUUID())) {
            source.sendFailure(Component.literal("You cannot pull yourself."));
            return 0;
        }
        return TeleportService.teleportAdmin(target, TpLocation.from(admin), admin.getScoreboardName()) ? 1 : 0;
    }

    /**
     * An online player with that exact name wins and is remembered, which also refreshes the name
     * index. Otherwise the lowercase name index is used, so the result is empty only for names
     * never remembered or whose stored UUID does not parse.
     */
    private static Optional<KHTpStore.PlayerData> playerData(CommandSourceStack source, String playerName) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (online != null) {
            KHTp.store().remember(online);
            return Optional.of(KHTp.store().data(online.getUUID()));
        }
        Optional<UUID> uuid = KHTp.store().findUuid(playerName);
        return uuid.map(value -> KHTp.store().data(value));
    }

    /**
     * Online names are listed first, followed by stored last-known names. distinct() removes exact
     * duplicates, so a name that differs only by case can appear twice.
     */
    private static Stream<String> playerSuggestions(CommandSourceStack source) {
        return Stream.concat(
                Stream.of(source.getServer().getPlayerList().getPlayerNamesArray()),
                KHTp.store().knownNames()
        ).distinct();
    }

    /**
     * Suggests the keys exactly as stored, so only towns that have been set are offered.
     */
    private static Stream<String> townSuggestions() {
        return KHTp.store().towns.keySet().stream();
    }

    // Non-player sources such as the console are treated as operators.
    private static boolean isOperator(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        return player == null || source.getServer().getPlayerList().isOp(player.nameAndId());
    }
}
