/*
 * Persists for a level one record per universe holding a mentor's UUID, home and last target,
 * under the saved-data name kaipath_mentors. load rebuilds the map from the Universe1 to
 * Universe12 tags, remember replaces an entry and marks the data dirty when it changed, and
 * m_7176_ writes every entry back.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class KaiNpcSavedData extends SavedData
{
    public record Mentor(UUID uuid, BlockPos home, BlockPos target)
    {
    }

    private final Map<Integer, Mentor> mentors = new HashMap<>();

    public static KaiNpcSavedData get(ServerLevel level)
    {
        return level.m_8895_().m_164861_(KaiNpcSavedData::load, KaiNpcSavedData::new, "kaipath_mentors");
    }

    static KaiNpcSavedData load(CompoundTag tag)
    {
        KaiNpcSavedData data = new KaiNpcSavedData();
        for (int universe = 1; universe <= 12; universe++)
        {
            CompoundTag entry = tag.m_128469_("Universe" + universe);
            // Entries without UUID or Home are skipped; Target is optional and loads as null.
            if (entry.m_128403_("UUID") && entry.m_128441_("Home"))
            {
                data.mentors.put(universe, new Mentor(entry.m_128342_("UUID"),
                        BlockPos.m_122022_(entry.m_128454_("Home")), entry.m_128441_("Target")
                                ? BlockPos.m_122022_(entry.m_128454_("Target")) : null));
            }
        }
        return data;
    }

    public Mentor mentor(int universe)
    {
        return mentors.get(universe);
    }

    public void remember(int universe, KaiMentorEntity entity, BlockPos home, BlockPos target)
    {
        Mentor mentor = new Mentor(entity.m_20148_(), home.m_7949_(), target.m_7949_());
        // Record equality compares UUID, home and target, so remembering an unchanged mentor does
        // not mark the data for saving.
        if (!mentor.equals(mentors.put(universe, mentor)))
        {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        mentors.forEach((universe, mentor) ->
        {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("UUID", mentor.uuid());
            entry.m_128356_("Home", mentor.home().m_121878_());
            if (mentor.target() != null)
                entry.m_128356_("Target", mentor.target().m_121878_());
            tag.m_128365_("Universe" + universe, entry);
        });
        return tag;
    }
}
