/*
 * Moves a player to a stored location after checks, sending a red message for each refusal and a
 * green one on success. Normal teleports pass injury and cooldown checks, then teleport, then
 * stamp the cooldown; admin teleports skip both checks and never stamp it. Cooldown state lives in
 * the per-player data of KHTp.store() and is saved when stamped. A destination counts as safe only
 * if feet and head blocks are passable and harmless above a solid, harmless floor, within height
 * bounds.
 */
package khtp;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class TeleportService {

    private TeleportService() {}

    static boolean teleportNormal( ServerPlayer player, TpLocation location, String label ) {
        if ( !TeleportService.canUseNormalTeleport( player ) ) {
            return false;
        }

        // The cooldown is started only after a successful move, so a refused or unsafe destination
        // does not cost the player a cooldown.
        if ( !TeleportService.teleport( player, location, label ) ) {
            return false;
        }

        TeleportService.startCooldown( player );
        return true;
    }

    static boolean teleportAdmin( ServerPlayer player, TpLocation location, String label ) {
        return TeleportService.teleport( player, location, label );
    }

    static boolean canUseNormalTeleport( ServerPlayer player ) {
        if ( !KHTp.store().allowTeleportWhileInjured
             && player.getHealth() < player.getMaxHealth() ) {
            player.sendSystemMessage( TeleportService.error( "You cannot teleport while injured." ) );
            return false;
        }

        int cooldown = TeleportService.cooldownRemaining( player );
        if ( cooldown > 0 ) {
            player.sendSystemMessage( TeleportService.error(
                    "Teleport cooldown: " + cooldown + " seconds remaining." ) );
            return false;
        }

        return true;
    }

    static void startCooldown( ServerPlayer player ) {
        int secs = KHTp.store().teleportCooldownSeconds;
        // With a cooldown of zero or less, nothing is stamped or saved.
        if ( secs > 0 ) {
            KHTp.store().data( player.getUUID() ).lastTeleportMillis = System.currentTimeMillis();
            KHTp.store().save();
        }
    }

    private static int cooldownRemaining( ServerPlayer player ) {
        int secs = KHTp.store().teleportCooldownSeconds;
        if ( secs <= 0 ) {
            return 0;
        }

        long elapsed = System.currentTimeMillis() - KHTp.store().data( player.getUUID() ).lastTeleportMillis;
        // Example: secs 30, elapsed 12500 ms gives remaining 17500, and ceil(17.5) reports 18
        // seconds, so the message never shows 0 while the player is still blocked.
        long remaining = secs * 1000L - elapsed;
        return remaining <= 0 ? 0 : (int) Math.ceil( remaining / 1000.0D );
    }

    private static boolean teleport( ServerPlayer player, TpLocation location, String label ) {
        if ( location == null ) {
            player.sendSystemMessage( TeleportService.error( "That " + label + " location is not set." ) );
            return false;
        }

        // A null level here is reported to the player as an unavailable dimension.
        ServerLevel level = location.level( player.level().getServer() );
        if ( level == null ) {
            player.sendSystemMessage( TeleportService.error(
                    "That " + label + " location is in an unavailable dimension." ) );
            return false;
        }

        if ( !TeleportService.isSafe( level, location ) ) {
            player.sendSystemMessage( TeleportService.error(
                    "That " + label + " location is unsafe, so the teleport was cancelled." ) );
            return false;
        }

        // Set.of() marks no coordinate or rotation as relative, so the stored values are used as
        // absolute positions.
        player.teleportTo( level, location.x, location.y, location.z, Set.of(),
                location.yaw, location.pitch, true );
        player.sendSystemMessage( TeleportService.ok( "Teleported to " + label + "." ) );
        return true;
    }

    static boolean isSafe( ServerLevel level, TpLocation location ) {
        // y must leave room for the floor block below and the head block above; with minY -64, y
        // -64 is rejected and y -63 is the lowest accepted.
        if ( location.y < level.getMinY() + 1 || location.y > level.getMaxY() - 2 ) {
            return false;
        }

        // containing floors each coordinate, so y 64.5 puts the feet in block 64 and the floor in
        // block 63.
        BlockPos feet = BlockPos.containing( location.x, location.y, location.z );
        BlockPos head = feet.above();
        BlockPos floor = feet.below();

        return TeleportService.isOpen( level, feet )
               && TeleportService.isOpen( level, head )
               && TeleportService.hasSafeFloor( level, floor );
    }

    private static boolean isOpen( ServerLevel level, BlockPos pos ) {
        BlockState state = level.getBlockState( pos );
        // An empty collision shape alone would admit fire, so passable blocks are also checked
        // against the dangerous list.
        return state.getCollisionShape( level, pos ).isEmpty()
               && !TeleportService.dangerous( state );
    }

    private static boolean hasSafeFloor( ServerLevel level, BlockPos pos ) {
        BlockState state = level.getBlockState( pos );
        // The floor must have collision so the player lands on it, and must not be harmful, which
        // rejects magma.
        return !state.getCollisionShape( level, pos ).isEmpty()
               && !TeleportService.dangerous( state );
    }

    private static boolean dangerous( BlockState state ) {
        Block block = state.getBlock();
        // The fluid check catches any block holding lava fluid, alongside the explicit fire, soul
        // fire, lava and magma blocks.
        return state.getFluidState().is( FluidTags.LAVA )
               || block == Blocks.FIRE
               || block == Blocks.SOUL_FIRE
               || block == Blocks.LAVA
               || block == Blocks.MAGMA_BLOCK;
    }

    /**
     * Green marks success messages and red marks refusals throughout this class.
     */
    static Component ok( String message ) {
        return Component.literal( message ).withStyle( ChatFormatting.GREEN );
    }

    static Component error( String message ) {
        return Component.literal( message ).withStyle( ChatFormatting.RED );
    }

}
