/*
 * Registers the idle state and the processors that turn incoming MCP packets into service
 * messages. Each processor maps an opcode, or an opcode plus sub-code, to a message id. Its fields
 * give the type, offset, length and name of each value to pull from the packet. getEvent turns a
 * received packet into the event key that selects the handling. modifyPacketForResend writes a
 * fresh sequence number into a packet before it is retried.
 */
package com.calterex.mesh;

import android.os.Handler;

import com.calterex.mesh.McpMessageProcessor.FieldType;

/**
 * This class is the transaction state machine for the MCP protocol.
 */
final class McpStateMachine extends StateMachine
{
    /*/
     / Tag for logging messages.
     /*/

    private static final String TAG = "Mesh:McpStateMachine";


    /*/
     /  The protected idle state constant.
     /*/

    protected static final int STATE_IDLE = 2;


    /*/
     /  The protected idle state variable.
     /*/

    protected final TransactionState idle = new TransactionState("MCP: IDLE");


    /*/
     /  Constructor for the MCP transaction state machine.
     /   Calls the super class StateMachine constructor then adds its own specific
     /    states and message processors.
     /*/

    McpStateMachine(final int addr, final Handler handler,
                    final MTL transport)
    {
        // STATE_IDLE is passed to the base class and then used again to register idle, so the base
        // class and the state table agree on the same id.
        super(STATE_IDLE, addr, handler, transport);
        addTransactionState(STATE_IDLE, idle);

        /* Each processor maps an opcode (and optional sub-code) to a message id
           and describes the offset, length and name of every field it extracts. */

        McpMessageProcessor.newProcessor(   (byte)0x0A,        MeshService.MESSAGE_DEVICE_ID)
                .addField(FieldType.LONG,   8,  8,    "UUIDHASH64");

        McpMessageProcessor.newProcessor(   ConfigModel.INFO.OPCODE,        MeshService.MESSAGE_CONFIG_DEVICE_INFO)
                .addField(FieldType.BYTE,   ConfigModel.INFO.OFFSET_INFO,  1,    "DEVICEINFO")
                .addField(FieldType.LONG,   ConfigModel.INFO.OFFSET_INFORMATION,  8,    "DEVICEINFORMATION");

        McpMessageProcessor.newProcessor(   GroupModel.NUM_GROUP_IDS.OPCODE,        MeshService.MESSAGE_GROUP_NUM_GROUPIDS)
                .addField(FieldType.BYTE,    GroupModel.NUM_GROUP_IDS.OFFSET_MODEL_NO,  1,    "MODELNO")
                .addField(FieldType.BYTE,    GroupModel.NUM_GROUP_IDS.OFFSET_NUM_GROUP_IDS,  1,    "NUMGROUPIDS");

        // GROUPID is a two-byte INT at offset 11, while offset 10 falls between GROUPINDEX and
        // GROUPID and is not extracted.
        McpMessageProcessor.newProcessor(   GroupModel.MODEL_GROUP_ID.OPCODE,        MeshService.MESSAGE_GROUP_MODEL_GROUPID)
                .addField(FieldType.BYTE,    8,  1,    "MODELNO")
                .addField(FieldType.BYTE,    9,  1,    "GROUPINDEX")
                .addField(FieldType.INT,    11,  2,    "GROUPID");

        McpMessageProcessor.newProcessor(   (byte)0x81,      (byte)0x02,
                                            MeshService.MESSAGE_RELAY_ACTIVE)
                .addField(FieldType.INT,    9,  2,    "RELAYACTIVE");

        McpMessageProcessor.newProcessor(   (byte)0x79,       MeshService.MESSAGE_FIRMWARE_VERSION)
                .addField(FieldType.INT,     8,  2,    "FWVERMAJ")
                .addField(FieldType.INT,    10,  2,    "FWVERMIN");

        McpMessageProcessor.newProcessor(   PowerModel.STATE.OPCODE,   PowerModel.STATE.SUB_CODE,   MeshService.MESSAGE_POWER_STATE)
                .addField(FieldType.BYTE,    PowerModel.STATE.OFFSET_STATE,  1,    "POWERSTATE");

        // The fields run back to back from offset 9 to 16. COLORTEMP is the only two-byte value
        // and covers 14 and 15, which is why SUPPORTS starts at 16.
        McpMessageProcessor.newProcessor(   (byte)0x8A,   (byte)0x08,   MeshService.MESSAGE_LIGHT_STATE)
                .addField(FieldType.BYTE,    9,  1,    "POWERSTATE")
                .addField(FieldType.BYTE,   10,  1,    "LEVEL")
                .addField(FieldType.BYTE,   11,  1,    "RED")
                .addField(FieldType.BYTE,   12,  1,    "GREEN")
                .addField(FieldType.BYTE,   13,  1,    "BLUE")
                .addField(FieldType.INT,    14,  2,    "COLORTEMP")
                .addField(FieldType.BYTE,   16,  1,    "SUPPORTS");

        McpMessageProcessor.newProcessor(  PingModel.PING_RESPONSE.OPCODE,   PingModel.PING_RESPONSE.SUB_CODE,   MeshService.MESSAGE_PING_RESPONSE)
                .addField(FieldType.INT,    PingModel.PING_RESPONSE.OFFSET_ARBITRARY,  4,    "PINGAB")
                .addField(FieldType.BYTE,  PingModel.PING_RESPONSE.OFFSET_TTL_AT_RX,  1,    "PINGTTL")
                .addField(FieldType.BYTE,  PingModel.PING_RESPONSE.OFFSET_RSSI_AT_RX,  1,    "PINGRSSI");

        McpMessageProcessor.newProcessor(   (byte)0x84,   (byte)0x01,   MeshService.MESSAGE_ATTENTION_STATE)
                .addField(FieldType.BOOLEAN, 9,  1,    "ATTRACTATT");

    }

    @Override
    protected int getEvent(Packet packet)
    {
        int event = packet.getByteField(MCP.HEADER.OFFSET_OPCODE);

        // This matches only when the opcode byte arrives sign-extended. For 0x8A the int is -118
        // (0xFFFFFF8A), and masking with ~0x7F leaves 0xFFFFFF80, which is -128. For 0x0A the
        // masked value is 0.
        if((event & ~0x7F) == -128) //If the MSB is set.
        {
            // Two bytes are read from the opcode offset, so different following bytes under the
            // same opcode give different events. The literal opcodes registered with a sub-code,
            // 0x81, 0x8A and 0x84, all have this bit set.
            event = packet.getIntField(MCP.HEADER.OFFSET_OPCODE,2,false);
        }
        return event;
    }

    @Override
    protected void modifyPacketForResend(Packet packet){

        // The sequence-number field is overwritten in place. Without this, the retried packet
        // would go out with the number it was first sent with.
        packet.putField(getTransport().getMCP().getNextSequenceNo(), MCP.HEADER.OFFSET_SQN, MCP.HEADER.SQN_LENGTH, true);
    }

}
