/*
 * Runs the MASP association for the side that hands out the device id and network key, as a chain
 * of request/response states. Each received packet's opcode byte selects the one action bound to
 * the current state; that action stores what later steps need, sets the next state and returns the
 * next packet to send, or null to send nothing. After an association response it exchanges P-192
 * public keys part by part, derives a shared secret, swaps confirmation values and then randoms,
 * sends an encrypted device id and finally the encrypted network key in two parts. The actions
 * pass data through fields, so the states must run in this order. Cancellations and timeouts both
 * report MESSAGE_ASSOCIATION_FAILED to the client handler.
 */
package com.calterex.mesh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

final class MaspStateMachine extends StateMachine {

    private static final String TAG = "Mesh:MaspStateMachine";

    protected static final int STATE_IDLE = 2;
    protected static final int STATE_ASSOC_REQUEST_SENT = 3;
    protected static final int STATE_PUB_KEY_REQUEST_SENT = 4;
    protected static final int STATE_CONFIRM_REQUEST_SENT = 5;
    protected static final int STATE_RANDOM_REQUEST_SENT = 6;
    protected static final int STATE_ID_DIST_SENT = 7;
    protected static final int STATE_KEY_DISTRIBUTE_SENT = 8;

    private static final SecureRandom randomGenerator = new SecureRandom();
    
    private final TransactionState idle = new TransactionState("MASP:IDLE");    
    private final TransactionState assocRequestSent = new TransactionState("MASP:STATE_ASSOC_REQUEST_SENT");    
    private final TransactionState pubKeyRequestSent = new TransactionState("MASP:STATE_PUB_KEY_REQUEST_SENT");    
    private final TransactionState confirmRequestSent = new TransactionState("MASP:STATE_CONFIRM_REQUEST_SENT");
    private final TransactionState randomRequestSent = new TransactionState("MASP:STATE_RANDOM_REQUEST_SENT");    
    private final TransactionState idDistSent = new TransactionState("MASP:WAIT_ID_DIST_ACK");
    private final TransactionState keyDistributeSent = new TransactionState("MASP:STATE_KEY_DISTRIBUTE_SENT");    
    
    /**
     * Length of the local random that is bound into the local confirmation and later revealed in
     * RANDOM_REQUEST.
     */
    private static final byte RANDOM_SIZE = 8;
    /**
     * Byte width of the auth code appended to each confirmation input; it is also passed as the
     * third argument of every calculateHmac call.
     */
    private static final byte AUTH_SIZE = 8;    

    /**
     * Public key part counts per algorithm; only the P-192 count leads to a key exchange, because
     * a P-256 response cancels the association.
     */
    private static final byte P192_PARTS = 6;
    private static final byte P256_PARTS = 8;    
    
    /**
     * Raw remote UUID hash bytes as received, copied unchanged into the header of every packet
     * this machine sends.
     */
    private byte[] mRemoteUuidHash31 = null;
    /**
     * Offset into mLocalPubKey192 of the slice that the next makePubKeyPacket call will send.
     */
    private int mLocalPubKeyOffset = 0;
    /**
     * Number of remote public key bytes stored so far; indices below DH_PUBLIC_LENGTH_192 go into
     * the Y array and the rest into the X array.
     */
    private int mRemotePubKeyIndex = 0;
    private byte mNumPubKeyParts = 0;    
    /**
     * Holds Y first and then X, the same order RandomRspAction uses when it rebuilds the remote
     * key.
     */
    private byte[] mLocalPubKey192 = new byte[MeshSecurity.DH_PUBLIC_LENGTH_192 * 2]; //192 bit = 24 bytes, x and y coords
    private byte[] mRemotePubKey192X = new byte[MeshSecurity.DH_PUBLIC_LENGTH_192]; //192 bit = 24 bytes
    private byte[] mRemotePubKey192Y = new byte[MeshSecurity.DH_PUBLIC_LENGTH_192]; //192 bit = 24 bytes
    /**
     * Part counter shared by both multi-part phases: first the public key requests, then network
     * key distribution. IdAckAction resets it between the two.
     */
    private byte mPartOf = 0;    
    private byte[] mLocalRandom = new byte[RANDOM_SIZE];
    /**
     * Auth code found by UUID hash; it is appended to both the local and the remote confirmation
     * inputs, so a remote confirmation built with a different code fails the comparison in
     * RandomRspAction.
     */
    private long mAuthCode = 0;
    private byte[] mSharedSecret;
    private byte[] mRemoteConfirmation;
    private byte[] mLocalConfirmation;    
    private int mDeviceId;
    private byte[] mEncryptedDeviceId;
    /**
     * The encrypted network key goes out as this many KEY_LENGTH slices, so it must hold at least
     * 2 * KEY_LENGTH bytes.
     */
    private static final int NETWORK_KEY_PARTS = 2;    
    private byte[] mEncryptedNetworkKey;    
    
    @Override
    protected int getEvent(Packet p) {
        // The opcode byte of each incoming packet is the event used to find the action in the
        // current state.
        return p.getByteField(MASP.HEADER.OFFSET_OPCODE);
    }
    
    private final StateAction mDeviceIdReceivedAction = new DeviceIdReceivedAction();
    private final StateAction mAssociationRspAction = new AssociationRspAction();
    private final StateAction mPubKeyRspAction = new PubKeyRspAction();
    private final StateAction mConfirmRspAction = new ConfirmRspAction();
    private final StateAction mRandomRspAction = new RandomRspAction();
    private final StateAction mIdAckAction = new IdAckAction();
    private final StateAction mKeyAckAction = new KeyAckAction();
    
    /**
     * Registers every state under its constant, then binds exactly one opcode to one action in
     * each state.
     */
    MaspStateMachine(int id, Handler clientHandler, MTL transport) {
        super(STATE_IDLE, id, clientHandler, transport);
        addTransactionState(STATE_IDLE, idle);
        addTransactionState(STATE_ASSOC_REQUEST_SENT, assocRequestSent);
        addTransactionState(STATE_PUB_KEY_REQUEST_SENT, pubKeyRequestSent);
        addTransactionState(STATE_CONFIRM_REQUEST_SENT, confirmRequestSent);
        addTransactionState(STATE_RANDOM_REQUEST_SENT, randomRequestSent);
        addTransactionState(STATE_ID_DIST_SENT, idDistSent);
        addTransactionState(STATE_KEY_DISTRIBUTE_SENT, keyDistributeSent);        
        
        idle.addActionForEvent(MASP.DEVICE_ID.OPCODE, mDeviceIdReceivedAction);   
        assocRequestSent.addActionForEvent(MASP.ASSOCIATION_RESPONSE.OPCODE, mAssociationRspAction);
        pubKeyRequestSent.addActionForEvent(MASP.PUBLIC_KEY_RESPONSE.OPCODE, mPubKeyRspAction);
        confirmRequestSent.addActionForEvent(MASP.CONFIRM_RESPONSE.OPCODE, mConfirmRspAction);
        randomRequestSent.addActionForEvent(MASP.RANDOM_RESPONSE.OPCODE, mRandomRspAction);
        idDistSent.addActionForEvent(MASP.ID_ACK.OPCODE, mIdAckAction);
        keyDistributeSent.addActionForEvent(MASP.KEY_ACK.OPCODE, mKeyAckAction);        
    }
    
    /**
     * Builds the next PUBLIC_KEY_REQUEST from the current part number and offset, then advances
     * both, so each call sends the following slice. Callers must reset mPartOf and
     * mLocalPubKeyOffset to zero before the first call. The MSN starts at 0 and only
     * modifyPacketForResend raises it.
     */
    private Packet makePubKeyPacket() {
        Packet pubRequestPacket = new Packet(Packet.ProtocolId.MASP, MASP.PUBLIC_KEY_REQUEST.LENGTH);
        pubRequestPacket.putField(MASP.PUBLIC_KEY_REQUEST.OPCODE, MASP.HEADER.OFFSET_OPCODE);
        pubRequestPacket.putField(mRemoteUuidHash31, 0, MASP.HEADER.OFFSET_UUID_HASH, MASP.HEADER.UUID_HASH_LENGTH, false);
        pubRequestPacket.putField(mPartOf, MASP.PUBLIC_KEY_REQUEST.OFFSET_PARTOF);
        pubRequestPacket.setRawData(mLocalPubKey192, mLocalPubKeyOffset, MASP.PUBLIC_KEY_REQUEST.OFFSET_PUBLIC_KEY_PART, MASP.PUBLIC_KEY_REQUEST.PUBLIC_KEY_PART_LENGTH);
        pubRequestPacket.putField((byte) 0, MASP.PUBLIC_KEY_REQUEST.OFFSET_MSN);
        mPartOf ++;
        mLocalPubKeyOffset += MASP.PUBLIC_KEY_REQUEST.PUBLIC_KEY_PART_LENGTH;        
        return pubRequestPacket;
    }
    
    /**
     * mPartOf selects both the part number and the slice: part 0 carries bytes 0 to KEY_LENGTH-1
     * of mEncryptedNetworkKey, and part 1 carries the next KEY_LENGTH bytes. The counter is
     * advanced after the packet is built, so after a send it holds the number of parts already
     * sent.
     */
    private Packet makeNetKeyPacket() {
        Packet keyDistPacket = new Packet(Packet.ProtocolId.MASP, MASP.KEY_DISTRIBUTION.LENGTH);
        keyDistPacket.putField(MASP.KEY_DISTRIBUTION.OPCODE, MASP.HEADER.OFFSET_OPCODE);
        keyDistPacket.putField(mRemoteUuidHash31, 0, MASP.HEADER.OFFSET_UUID_HASH, MASP.HEADER.UUID_HASH_LENGTH, false);
        keyDistPacket.putField(mPartOf, MASP.KEY_DISTRIBUTION.OFFSET_PARTOF);
        keyDistPacket.putField(mEncryptedNetworkKey, mPartOf*MASP.KEY_DISTRIBUTION.KEY_LENGTH, MASP.KEY_DISTRIBUTION.OFFSET_KEY, MASP.KEY_DISTRIBUTION.KEY_LENGTH, false);
        keyDistPacket.putField((byte) 0, MASP.KEY_DISTRIBUTION.OFFSET_MSN);
        mPartOf ++;
        return keyDistPacket;
    }    
    
    private class AssociationRspAction extends StateAction {

        @Override
        public Packet process(Packet packet) {
            Packet returnPacket = null;
            // The hash is kept in two forms: as raw bytes to echo in headers, and as an int that
            // is the key for the auth code lookup here and its removal in KeyAckAction.
            mRemoteUuidHash31 = packet.getArrayField(MASP.HEADER.OFFSET_UUID_HASH, MASP.HEADER.UUID_HASH_LENGTH, false);
            int remoteUuidHash31 = packet.getIntField(MASP.HEADER.OFFSET_UUID_HASH, MASP.HEADER.UUID_HASH_LENGTH, true);
            mAuthCode = getTransport().getMASP().getAuthCode(remoteUuidHash31);
            byte keyType = packet.getByteField(MASP.ASSOCIATION_RESPONSE.OFFSET_ALGORITHM);

            // A P-256 response is refused: the part count is set, but the association is cancelled
            // and nothing is sent.
            if (keyType == 1) { // ECDH P-256
                mNumPubKeyParts= P256_PARTS;
                cancelAssociation();
            } else if (keyType == 0) { // ECDH P-192
                mNumPubKeyParts = P192_PARTS;
                // The local key is laid out Y then X, matching the layout RandomRspAction builds
                // for the remote key, so both confirmation inputs share one layout.
                System.arraycopy(MeshSecurity.getDhkPublicY(), 0, mLocalPubKey192, 0, MeshSecurity.DH_PUBLIC_LENGTH_192);
                System.arraycopy(MeshSecurity.getDhkPublicX(), 0, mLocalPubKey192, MeshSecurity.DH_PUBLIC_LENGTH_192, MeshSecurity.DH_PUBLIC_LENGTH_192);
                // The counters are reset here because a new association reuses the fields left
                // over from an earlier one.
                mPartOf = 0;
                mLocalPubKeyOffset = 0;                
                mRemotePubKeyIndex = 0;                
                // The state is set before the first part goes out, so the matching
                // PUBLIC_KEY_RESPONSE is handled by PubKeyRspAction.
                setState(STATE_PUB_KEY_REQUEST_SENT);
                returnPacket = makePubKeyPacket();
            } else {
                cancelAssociation();
            }
            
            return returnPacket;
        }
    }
    
    private class PubKeyRspAction extends StateAction {

        @Override
        public Packet process(Packet packet) {
            Packet returnPacket = null;
            byte partOf = packet.getByteField(MASP.PUBLIC_KEY_RESPONSE.OFFSET_PARTOF);
            // The expected part follows from the bytes stored so far. After two accepted parts of
            // length L the index is 2*L, so part 2 is expected. A repeated or skipped part stores
            // nothing and returns null.
            byte expectedPartOf = (byte) (mRemotePubKeyIndex / MASP.PUBLIC_KEY_RESPONSE.PUBLIC_KEY_PART_LENGTH);
            if (partOf != expectedPartOf) {
                //do nothing, wait for transaction to timeout and re-start
            } else {
                // Parts fill Y first and then X, which mirrors the order of the local key.
                if (mRemotePubKeyIndex < MeshSecurity.DH_PUBLIC_LENGTH_192) {
                    packet.copyRawData(MASP.PUBLIC_KEY_RESPONSE.OFFSET_PUBLIC_KEY_PART, mRemotePubKey192Y, mRemotePubKeyIndex, MASP.PUBLIC_KEY_RESPONSE.PUBLIC_KEY_PART_LENGTH);
                } else {
                    packet.copyRawData(MASP.PUBLIC_KEY_RESPONSE.OFFSET_PUBLIC_KEY_PART, mRemotePubKey192X, mRemotePubKeyIndex - MeshSecurity.DH_PUBLIC_LENGTH_192, MASP.PUBLIC_KEY_RESPONSE.PUBLIC_KEY_PART_LENGTH);
                }
                mRemotePubKeyIndex+= MASP.PUBLIC_KEY_RESPONSE.PUBLIC_KEY_PART_LENGTH;
                // For P-192 the last part is number 5; any earlier part instead triggers the next
                // local part in the else branch below.
                if (partOf == (mNumPubKeyParts - 1)) { //last part of key received to perform partner authentication
                    
                    //generate shared secret
                    mSharedSecret = MeshSecurity.generateDhSecret(mRemotePubKey192X, mRemotePubKey192Y);
                    // A null secret cancels the association in the else branch below.
                    if (mSharedSecret != null) {
    
                        mDeviceId = getTransport().getMCP().getNextDeviceId();
                        byte[] deviceIdByteArray = new byte[2];
                        // The device id is stored little-endian: 0x0103 gives the array {0x03,
                        // 0x01}.
                        deviceIdByteArray[1]= (byte) ((mDeviceId >> 8) & 0x00FF); //dev id msb
                        deviceIdByteArray[0]= (byte) ((mDeviceId) & 0x00FF); //dev id lsb
                        try {
                            // The device id and the network key are both encrypted with the shared
                            // secret now, but they are sent only after the remote confirmation has
                            // been checked.
                            mEncryptedDeviceId = MeshSecurity.generateEncrypted(deviceIdByteArray, mSharedSecret, "DeviceID");
                        } catch (InvalidKeyException e) {
                            Log.e(TAG, "Invalid key when generating encrypted device id.");
                            cancelAssociation();
                            return null;            
                        }
                        try {
                            mEncryptedNetworkKey = MeshSecurity.generateEncrypted(MeshSecurity.getHmacKey("NETKEY"), mSharedSecret, "NetworkKey");
                        } catch (InvalidKeyException e) {
                            Log.e(TAG, "Invalid key when generating encrypted network key.");
                            cancelAssociation();
                            return null;            
                        }                
                        
                        // A fresh random is drawn for each association. It is bound into the
                        // confirmation here and revealed only in RANDOM_REQUEST, after the remote
                        // confirmation has arrived.
                        randomGenerator.nextBytes(mLocalRandom);
                        // The confirmation input is the local key (Y then X) followed by the auth
                        // code in its last AUTH_SIZE bytes.
                        byte[] localBuf = new byte[mLocalPubKey192.length + AUTH_SIZE];
                        Utils.putArrayField(mLocalPubKey192, 0, localBuf, 0, mLocalPubKey192.length, false);
                        Utils.putField(mAuthCode, localBuf, mLocalPubKey192.length, AUTH_SIZE, true);            
                        
                        try {
                            mLocalConfirmation = MeshSecurity.calculateHmac(localBuf, mLocalRandom, AUTH_SIZE);
                        } catch (InvalidKeyException e) {
                            Log.e(TAG, "Invalid key when generating local confirmation value.");
                            cancelAssociation();
                            return null;            
                        }                    
                        
                        returnPacket = new Packet(Packet.ProtocolId.MASP, MASP.CONFIRM_REQUEST.LENGTH);
                        returnPacket.putField(MASP.CONFIRM_REQUEST.OPCODE, MASP.HEADER.OFFSET_OPCODE);
                        returnPacket.putField(mRemoteUuidHash31, 0, MASP.HEADER.OFFSET_UUID_HASH, MASP.HEADER.UUID_HASH_LENGTH, false);
                        returnPacket.putField((byte) 0, MASP.CONFIRM_REQUEST.OFFSET_MSN);
                        returnPacket.putField(mLocalConfirmation, 0, MASP.CONFIRM_REQUEST.OFFSET_CONFIRMATION, MASP.CONFIRM_REQUEST.CONFIRMATION_LENGTH, false);
                        
                        // Moving to this state routes the CONFIRM_RESPONSE to ConfirmRspAction.
                        setState(STATE_CONFIRM_REQUEST_SENT);
                    } else {
                        cancelAssociation();
                    }
                } else {
                    // More parts remain: the machine stays in this state and sends its next local
                    // part, so each remote part is answered by exactly one local part.
                    setState(STATE_PUB_KEY_REQUEST_SENT);
                    returnPacket = makePubKeyPacket();
                }
            }
            return returnPacket;
        }
    }

    private class ConfirmRspAction extends StateAction {
        
        @Override
        public Packet process(Packet packet) {
            // Kept until the remote random arrives, because the confirmation can't be checked
            // before then.
            mRemoteConfirmation = packet.getArrayField(MASP.CONFIRM_RESPONSE.OFFSET_CONFIRMATION, MASP.CONFIRM_RESPONSE.CONFIRMATION_LENGTH, false);
            Packet returnPacket = new Packet(Packet.ProtocolId.MASP, MASP.RANDOM_REQUEST.LENGTH);
            returnPacket.putField(MASP.RANDOM_REQUEST.OPCODE, MASP.HEADER.OFFSET_OPCODE);
            returnPacket.putField(mRemoteUuidHash31, 0, MASP.HEADER.OFFSET_UUID_HASH, MASP.HEADER.UUID_HASH_LENGTH, false);            
            // Reveals the local random that went into mLocalConfirmation.
            returnPacket.putField(mLocalRandom, 0, MASP.RANDOM_REQUEST.OFFSET_RESPONSE, MASP.RANDOM_REQUEST.RESPONSE_LENGTH, false);            
            returnPacket.putField((byte) 0, MASP.RANDOM_REQUEST.OFFSET_MSN);
            setState(STATE_RANDOM_REQUEST_SENT);            
            return returnPacket;
        }
        
    }
    
    private class RandomRspAction extends StateAction {
        
        @Override
        public Packet process(Packet packet) {
            // Rebuilds the input the remote confirmation should cover, in the same layout as
            // localBuf: Y, then X, then the auth code in the last AUTH_SIZE bytes.
            byte[] remoteBuf = new byte[mRemotePubKey192X.length + mRemotePubKey192Y.length + AUTH_SIZE];
            Utils.putArrayField(mRemotePubKey192Y, 0, remoteBuf, 0, mRemotePubKey192Y.length, false);
            Utils.putArrayField(mRemotePubKey192X, 0, remoteBuf, mRemotePubKey192Y.length, mRemotePubKey192X.length, false);            
            Utils.putField(mAuthCode, remoteBuf, remoteBuf.length - AUTH_SIZE, AUTH_SIZE, true);
            byte[] remoteRandom = packet.getArrayField(MASP.RANDOM_RESPONSE.OFFSET_RESPONSE, MASP.RANDOM_RESPONSE.RESPONSE_LENGTH, false);

            byte[] verifyConfirmation = null;
            try {
                verifyConfirmation = MeshSecurity.calculateHmac(remoteBuf, remoteRandom, AUTH_SIZE);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key when generating remote confirmation.");
                cancelAssociation();
                return null;            
            }
            Packet returnPacket = null;
            // Only a matching confirmation lets the encrypted device id go out; a mismatch cancels
            // the association and reports failure.
            if (Arrays.equals(mRemoteConfirmation, verifyConfirmation)) {
                returnPacket = new Packet(Packet.ProtocolId.MASP, MASP.ID_DISTRIBUTION.LENGTH);
                returnPacket.putField(MASP.ID_DISTRIBUTION.OPCODE, MASP.HEADER.OFFSET_OPCODE);
                returnPacket.putField(mRemoteUuidHash31, 0, MASP.HEADER.OFFSET_UUID_HASH, MASP.HEADER.UUID_HASH_LENGTH, false);            
                returnPacket.putField(mEncryptedDeviceId, 0, MASP.ID_DISTRIBUTION.OFFSET_ENC_DEVICE_ID, MASP.ID_DISTRIBUTION.ENC_DEVICE_ID_LENGTH, false);
                returnPacket.putField((byte) 0, MASP.ID_DISTRIBUTION.OFFSET_MSN);                
                setState(STATE_ID_DIST_SENT);
            } else {
               cancelAssociation();
            }
            
            return returnPacket;
        }
    }
    
    private class IdAckAction extends StateAction {

        @Override
        public Packet process(Packet packet) {
            // mPartOf still holds the public key part count from the key exchange, so it is reset
            // before the first network key part is built.
            mPartOf = 0;
            setState(STATE_KEY_DISTRIBUTE_SENT);
            return makeNetKeyPacket();            
        }
    }
    
    private class KeyAckAction extends StateAction {

        @Override
        public Packet process(Packet packet) {
            Packet returnPacket = null;
            byte partOf = packet.getByteField(MASP.KEY_ACK.OFFSET_PARTOF);
            // The ack must name the part just sent, which is mPartOf - 1 because makeNetKeyPacket
            // advances the counter; other acks return null. Example: after part 0 is sent, mPartOf
            // is 1; ack 0 sends part 1 and sets mPartOf to 2; ack 1 then matches NETWORK_KEY_PARTS
            // and completes.
            if (partOf == (mPartOf - 1)) { 
                if (mPartOf == NETWORK_KEY_PARTS) {
                   // The int hash is rebuilt from the stored bytes with the same byte-order flag
                   // used in AssociationRspAction, so it can serve as the key for removing the
                   // auth code.
                   int remoteUuidHash31 = Utils.extractIntField(mRemoteUuidHash31, 0, MASP.HEADER.UUID_HASH_LENGTH, true);
                   getTransport().getMASP().removeAuthCode(remoteUuidHash31);
                   // The transaction is completed first; then the client receives the hash and the
                   // device id that was assigned.
                   transactionComplete();                   
                   Bundle b = new Bundle();
                   Message msg = Message.obtain(getClientHandler(), MeshService.MESSAGE_DEVICE_ASSOCIATED);
                   b.putInt("UUIDHASH31", remoteUuidHash31);
                   b.putInt("DEVICEID", mDeviceId);
                   msg.setData(b);                      
                   msg.sendToTarget();                    
                } else {
                    setState(STATE_KEY_DISTRIBUTE_SENT);
                    returnPacket = makeNetKeyPacket();  
                }
            }
           
            return returnPacket;            
        }
    }
    
    private class DeviceIdReceivedAction extends StateAction {        
        
        @Override
        public Packet process(Packet packet) {
            // The UUID field is read in both byte orders. The little-endian bytes feed the hash.
            // The big-endian bytes give the UUID, whose first 8 bytes are the most significant
            // half and whose next 8 bytes are the least significant half.
            byte[] remoteUUIDLittleEndian = packet.getArrayField(MASP.DEVICE_ID.OFFSET_UUID, MASP.DEVICE_ID.UUID_LENGTH, false);
            byte[] remoteUUIDBigEndian = packet.getArrayField(MASP.DEVICE_ID.OFFSET_UUID, MASP.DEVICE_ID.UUID_LENGTH, true);
            int remoteUuidHash31 = MeshSecurity.hashUUID(remoteUUIDLittleEndian, false);
            long mostSig = Utils.extractLongField (remoteUUIDBigEndian, 0, 8, false);
            long leastSig = Utils.extractLongField (remoteUUIDBigEndian, 8, 8, false);
            ParcelUuid remoteUuid = new ParcelUuid(new UUID(mostSig, leastSig));
            
            // A DEVICE_ID ends the transaction at once and sends no reply; only the client is
            // notified, with the UUID and its hash.
            transactionComplete();            

            Bundle b = new Bundle();
            Message msg = Message.obtain(getClientHandler(), MeshService.MESSAGE_DEVICE_UUID);
            b.putParcelable("UUID", remoteUuid);
            b.putInt("UUIDHASH31", remoteUuidHash31);
            msg.setData(b);
            msg.sendToTarget();            
                        
            return null;
        }

    }

    @Override
    protected void modifyPacketForResend(Packet packet) {
        int msnPosition = 0;
        switch (packet.getByteField(MASP.HEADER.OFFSET_OPCODE)) {
            case MASP.DEVICE_INQUIRY.OPCODE:
                msnPosition = MASP.DEVICE_INQUIRY.OFFSET_MSN;
                break;
            case MASP.ASSOCIATION_REQUEST.OPCODE:
                msnPosition = MASP.ASSOCIATION_REQUEST.OFFSET_MSN;
                break;
            case MASP.PUBLIC_KEY_REQUEST.OPCODE:
                msnPosition = MASP.PUBLIC_KEY_REQUEST.OFFSET_MSN;
                break;
            case MASP.CONFIRM_REQUEST.OPCODE:
                msnPosition = MASP.CONFIRM_REQUEST.OFFSET_MSN;
                break;
            case MASP.RANDOM_REQUEST.OPCODE:
                msnPosition = MASP.RANDOM_REQUEST.OFFSET_MSN;
                break;
            case MASP.ID_DISTRIBUTION.OPCODE:
                msnPosition = MASP.ID_DISTRIBUTION.OFFSET_MSN;
                break;
            case MASP.KEY_DISTRIBUTION.OPCODE:
                msnPosition = MASP.KEY_DISTRIBUTION.OFFSET_MSN;
                break;
        }
        byte msn = packet.getByteField(msnPosition);
        msn ++;
        packet.putField(msn, msnPosition);        
        
    }    

    @Override
    protected void onTransactionTimeout() {
        Message.obtain(getClientHandler(), MeshService.MESSAGE_ASSOCIATION_FAILED).sendToTarget();
    }    
    
    /**
     * Reports failure and then ends the transaction. Every error path in the actions calls this
     * and returns null, so nothing further is sent.
     */
    private void cancelAssociation() {
        onTransactionTimeout();
        transactionComplete();
    }
    
}
