/*
 * Immutable outfit of five RGB colours, a five-bit visibility mask and a style index, with
 * copy-on-change helpers and conversion to NBT and to network bytes.
 */
package com.alviren.kaipath;

import java.awt.Color;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record KaiOutfit(int cloth,int trim,int undersuit,int accents,int boots,int pieces,int style){
public static final String[] PARTS={"Cloth","Trim","Undersuit","Sash / accents","Boots"};
public static final String[] STYLES={"Ceremonial","Sleeveless"};
/**
 * Colours keep 24 bits, the mask its low five bits, and style wraps into range, so style 2 becomes
 * 0 and -1 becomes 1.
 */
public KaiOutfit{cloth&=0xFFFFFF;trim&=0xFFFFFF;undersuit&=0xFFFFFF;accents&=0xFFFFFF;boots&=0xFFFFFF;pieces&=0b11111;style=Math.floorMod(style,STYLES.length);}
public static boolean canWear(KaiRank rank){return rank==KaiRank.CANDIDATE||rank==KaiRank.TRAINING||rank==KaiRank.SUPREME_KAI;}
/** A Corrupt Kai keeps the uniform after the office is revoked. */
public static boolean canWear(KaiRank rank,boolean corruptKai){return canWear(rank)||corruptKai;}
/**
 * The hue wraps into 0 to 359 before conversion, the constructor strips the alpha byte from
 * HSBtoRGB, and mask 31 shows all five parts.
 */
public static KaiOutfit legacy(int hue){return new KaiOutfit(Color.HSBtoRGB(Math.floorMod(hue,360)/360f,0.62f,1f),0xe1882a,0x6b57e1,0xb22c36,0xd33751,31,0);}
public int color(int part){return switch(part){case 0->cloth;case 1->trim;case 2->undersuit;case 3->accents;case 4->boots;default->throw new IllegalArgumentException("part");};}
/** Sleeveless leaves the arms bare. */
public boolean coversArms(){return !"Sleeveless".equals(STYLES[style]);}
/**
 * Bit i of pieces controls part i in PARTS order; toggle(2) on 31 gives 27, hiding the undersuit.
 */
public boolean visible(int part){return (pieces&(1<<part))!=0;}
public KaiOutfit color(int part,int rgb){return new KaiOutfit(part==0?rgb:cloth,part==1?rgb:trim,part==2?rgb:undersuit,part==3?rgb:accents,part==4?rgb:boots,pieces,style);}
public KaiOutfit toggle(int part){return new KaiOutfit(cloth,trim,undersuit,accents,boots,pieces^(1<<part),style);}
public KaiOutfit nextStyle(){return new KaiOutfit(cloth,trim,undersuit,accents,boots,pieces,style+1);}
public CompoundTag save(){CompoundTag t=new CompoundTag();for(int i=0;i<5;i++)t.m_128405_("Color"+i,color(i));t.m_128405_("Pieces",pieces);t.m_128405_("Style",style);return t;}
public static KaiOutfit load(CompoundTag t){return new KaiOutfit(t.m_128451_("Color0"),t.m_128451_("Color1"),t.m_128451_("Color2"),t.m_128451_("Color3"),t.m_128451_("Color4"),t.m_128451_("Pieces"),t.m_128451_("Style"));}
/**
 * Mask and style each travel as one byte, which fits because the constructor keeps them below 32
 * and 2; decode reads them unsigned.
 */
public void encode(FriendlyByteBuf b){for(int i=0;i<5;i++)b.writeInt(color(i));b.writeByte(pieces);b.writeByte(style);}
public static KaiOutfit decode(FriendlyByteBuf b){return new KaiOutfit(b.readInt(),b.readInt(),b.readInt(),b.readInt(),b.readInt(),b.readUnsignedByte(),b.readUnsignedByte());}
}
