package com.game.sdk.update;

import com.b.a.io.PacketReader;

/**
 * 玩家信息: the player record. The login reply fills the user's own record field by field; room
 * and seat packets carry it as a record: a short length, then count, account, nickname, gender,
 * rank, points, beanCount, wins, losses, draws, escapes, seatState, tableNo, seatIndex,
 * matchLevel, displayText, extraA, extraB, extraC and data, little-endian, strings with a
 * one-byte length.
 */
public final class RecordData {

    /** Session token of the login reply, sent back with purchases and service requests. */
    public static String SIGNATURE;

    /** User id. */
    public int count;
    public int code;
    /** Even is female, odd is male. */
    public byte gender;
    public byte rank;
    /** 帐号 */
    public String account;
    /** 昵称 */
    public String nickname;
    /** 积分 */
    public int points;
    /** 乐豆 */
    public int beanCount;
    public int wins;
    public int losses;
    public int draws;
    public int escapes;
    /** Seat state: 1 left, 2 seated, 3 ready, 6 offline. */
    public byte seatState = 1;
    public short tableNo = -1;
    public byte seatIndex = -1;
    public byte matchLevel;
    public String displayText;
    /** Services shown in the player info. */
    public String extraA;
    public String extraB;
    public String extraC;
    public String data;

    public RecordData() {
    }

    public RecordData(PacketReader reader) {
        parseFrom(reader, this);
    }

    public static void parseFrom(PacketReader reader, RecordData record) {
        if (reader == null || record == null) {
            return;
        }
        reader.setBigEndian(false);
        reader.skipToLimit();
        reader.setLimit(reader.readShort());
        record.count = reader.readInt();
        record.account = reader.readByteString();
        record.nickname = reader.readByteString();
        record.gender = reader.readByte();
        record.rank = reader.readByte();
        record.points = reader.readInt();
        record.beanCount = reader.readInt();
        record.wins = reader.readInt();
        record.losses = reader.readInt();
        record.draws = reader.readInt();
        record.escapes = reader.readInt();
        record.seatState = reader.readByte();
        record.tableNo = reader.readShort();
        record.seatIndex = reader.readByte();
        record.matchLevel = reader.readByte();
        record.displayText = reader.readByteString();
        record.extraA = reader.readByteString();
        record.extraB = reader.readByteString();
        record.extraC = reader.readByteString();
        record.data = reader.readByteString();
        reader.skipToLimit();
    }

    public final void copyFrom(RecordData other) {
        if (other == null) {
            return;
        }
        count = other.count;
        code = other.code;
        gender = other.gender;
        rank = other.rank;
        account = other.account;
        nickname = other.nickname;
        points = other.points;
        beanCount = other.beanCount;
        wins = other.wins;
        losses = other.losses;
        draws = other.draws;
        escapes = other.escapes;
        seatState = other.seatState;
        tableNo = other.tableNo;
        seatIndex = other.seatIndex;
        matchLevel = other.matchLevel;
        displayText = other.displayText;
        extraA = other.extraA;
        extraB = other.extraB;
        extraC = other.extraC;
        data = other.data;
    }

    /** Empties the record, as for a seat nobody holds. */
    public final void reset() {
        copyFrom(new RecordData());
    }
}
