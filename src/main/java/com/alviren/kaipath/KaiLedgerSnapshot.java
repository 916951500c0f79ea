/*
 * Carries one ledger view: header values and up to MAX_ROWS rows. encode writes the fields in the
 * same order and with the same string limits that decode reads them back.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record KaiLedgerSnapshot(int universe,double balance,String balanceSource,boolean operator,int appealCost,List<Row> rows) {
    public static final int MAX_ROWS = 320;
    public record Row(int tab,String title,String detail,long planet,long decreeAt,boolean appealable) {}
    public KaiLedgerSnapshot {
        // List.copyOf makes the rows unmodifiable and rejects null elements. The size cap holds
        // for every instance, so encode never writes more rows than decode accepts.
        rows = List.copyOf(rows);
        if (rows.size() > MAX_ROWS) throw new IllegalArgumentException("Too many ledger rows");
    }
    public void encode(FriendlyByteBuf b){ b.m_130130_(universe); b.writeDouble(balance); b.m_130072_(balanceSource,256); b.writeBoolean(operator); b.m_130130_(appealCost); b.m_130130_(rows.size()); for(Row r:rows){ b.writeByte(r.tab); b.m_130072_(r.title,256); b.m_130072_(r.detail,8192); b.writeLong(r.planet); b.writeLong(r.decreeAt); b.writeBoolean(r.appealable); } }
    /**
     * The header is checked before any rows are read, so count bounds the loop. The tab goes out
     * as a byte and comes back unsigned, and it must be 0..4 to match the five screen tabs.
     */
    public static KaiLedgerSnapshot decode(FriendlyByteBuf b){ int u=b.m_130242_(); double balance=b.readDouble(); String source=b.m_130136_(256); boolean op=b.readBoolean(); int cost=b.m_130242_(); int count=b.m_130242_(); if(!KaiLedgerData.validUniverse(u)||!Double.isFinite(balance)||balance<0||balance>100||cost<0||cost>1_000_000||count<0||count>MAX_ROWS) throw new IllegalArgumentException("Invalid ledger view"); List<Row> rows=new ArrayList<>(); for(int i=0;i<count;i++){ int tab=b.readUnsignedByte(); if(tab>4) throw new IllegalArgumentException("Invalid ledger tab"); rows.add(new Row(tab,b.m_130136_(256),b.m_130136_(8192),b.readLong(),b.readLong(),b.readBoolean())); } return new KaiLedgerSnapshot(u,balance,source,op,cost,rows); }
}
