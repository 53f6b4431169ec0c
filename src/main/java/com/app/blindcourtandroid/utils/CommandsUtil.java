/*
 * Table of short string codes that name messages, grouped as room and lobby requests, in-game
 * events, friend actions, Bhabhi game events and watch events. Codes follow visible patterns:
 * watch events put WE in front of their counterpart's value, and some watching requests add FW.
 * Spelling and case of each value count, since these are plain strings.
 */
package com.app.blindcourtandroid.utils;

/**
 * Holds no instance state: every member is a public static final String compile-time constant.
 * javac copies such constants into each class that reads them, so changing a value means
 * rebuilding those classes as well.
 */
public class CommandsUtil {
	// Emit events for incoming server side
	public static final String LEADEBOARD_LIST                         = "LL";
	/**
	 * No two constants in this class share a value, so any code here maps back to exactly one
	 * name; a new constant that reused a value would make the two indistinguishable.
	 */
	public static final String ROOM_JOINED                             = "RJ";
	public static final String PLAYER_GAME_DONE                        = "PGD";
	public static final String PLAYER_JOINED_ROOM_FOR_WATCHING         = "PJRFW";
	public static final String PLAYER_LEFT_ROOM_FOR_WATCHING           = "PLRFW";
	public static final String PLAYER_KICKED_FROM_ROOM_FOR_WATCHING    = "PKFRFW";
	public static final String ROOMS_LIST                              = "RI";
	public static final String PLAYER_FRIEND_LIST                      = "PFL";
	public static final String PLAYER_CHAT_MESSAGE                     = "PCM";
	public static final String PLAYER_PRIVATE_CHAT_MESSAGE             = "PPCM";
	public static final String KICK_PLAYER_FROM_ROOM                   = "KPFR";
	public static final String PLAYER_NOTIFY_YOU_ARE_KICKED            = "PNYAK";	
	public static final String PLAYER_LEAVE_GAME_REQUEST               = "PLGR";
	public static final String PLAYER_REJOIN_GAME_ROOM                 = "PRGR";
	/**
	 * Watching variants of a request add FW to its value, as PRJR becomes PRJRFW and PEP becomes
	 * PEPFW.
	 */
	public static final String PLAYER_ROOM_JOIN_REQUEST_FOR_WATCHING   = "PRJRFW";
	public static final String PLAYER_ROOM_JOIN_REQUEST_WITH_PASSWORD_FOR_WATCHING = "PRJQWPFW";
	public static final String PLEASE_ENTER_PASSWORD                   = "PEP";
	public static final String PLEASE_ENTER_PASSWORD_FOR_WATCHING      = "PEPFW";
	public static final String PLAYER_REQUEST_MAKE_ROOM                = "PRMR";
	public static final String GAME_QUICK_END                          = "GQE";
	public static final String GAME_RESET                              = "GR";
	/**
	 * Each WATCH_EVENT_ value is its non-watch counterpart's value with WE in front; for example,
	 * PLAYER_KICKED is PK and WATCH_EVENT_PLAYER_KICKED is WEPK.
	 */
	public static final String WATCH_EVENT_GAME_ENDED_NORMAL           = "WEGEN";
	public static final String WATCH_EVENT_GAME_QUICK_END              = "WEGQE";
	public static final String WATCH_EVENT_ROOM_JOINED                 = "WERJ";
	public static final String WATCH_EVENT_PLAYER_CHAT_MESSAGE         = "WEPCM";
	public static final String WATCH_EVENT_PLAYER_KICKED               = "WEPK";
	public static final String WATCH_EVENT_PLAYER_JOINED               = "WEPJ";
	public static final String WATCH_EVENT_PLAYER_JOINED_ROOM_FOR_WATCHING         = "WEPJRFW";
	public static final String WATCH_EVENT_PLAYER_LEFT_ROOM_FOR_WATCHING           = "WEPLRFW";
	public static final String WATCH_EVENT_PLAYER_KICKED_FROM_ROOM_FOR_WATCHING    = "WEPKFRFW";
	public static final String WATCH_EVENT_PLAYER_LEFT                 = "WEPL";
	public static final String WATCH_EVENT_PLAYER_SENIOR               = "WEPS";
	public static final String WATCH_EVENT_PLAYER_DOUBLE_SENIOR        = "WEPDS";
	public static final String WATCH_EVENT_PLAYER_START_GAME           = "WEPSG";
	public static final String WATCH_EVENT_PLAYER_CARDS_SORT           = "WEPCS";
	public static final String WATCH_EVENT_OTHER_PLAYER_TURN           = "WEOPT";
	public static final String WATCH_EVENT_PLAYER_THROWN_CARD          = "WEPTC";
	public static final String WATCH_EVENT_PLAYER_THROWN_CARD_CUT      = "WEPTCC";
	public static final String WATCH_EVENT_PLAYER_TAKEN_HAND_LAST      = "WEPTHL";
	public static final String WATCH_EVENT_PLAYER_TAKEN_HAND           = "WEPTH";
	public static final String WATCH_EVENT_PLAYER_SELECTING_RUNG       = "WEPSR";
	public static final String WATCH_EVENT_PLAYER_SELECTING_TRMP_DONE  = "WEPSTD";
	public static final String WATCH_EVENT_PLAYER_TRUMP_SET            = "WEPTS";
	/**
	 * The non-watch counterparts of the watch codes above start here; changing one of these values
	 * breaks its match with its WE twin.
	 */
	public static final String GAME_ENDED_NORMAL                       = "GEN";
	public static final String PLAYER_CARDS                            = "PC";
	public static final String PLAYER_TAKEN_HAND                       = "PTH";
	public static final String PLAYER_TAKEN_HAND_LAST                  = "PTHL";
	public static final String PLAYER_THROWN_CARD                      = "PTC";
	public static final String PLAYER_THROWN_CARD_CUT                  = "PTCC";
	public static final String PLAYER_CARDS_CLICK                      = "PCC";
	public static final String PLAYER_CARDS_SORT                       = "PCS";
	public static final String APP_ERROR                               = "AE";
	public static final String GENERAL_ERROR                           = "GE";
	public static final String PLAYER_SELECTING_TRMP_DONE              = "PSTD";
	public static final String PLAYER_SELECTING_RUNG                   = "PSR";
	public static final String PLAYER_TRUMP_SET                        = "PTS";  
	public static final String PLAYER_TURN                             = "PT";
	public static final String OTHER_PLAYER_TURN                       = "OPT";
	/**
	 * Room errors share the RE prefix: RERNA for ROOM_NOT_AVAILABLE and RERM for ROOM_FULL.
	 */
	public static final String ROOM_ERROR_ROOM_NOT_AVAILABLE           = "RERNA";
	public static final String ROOM_ERROR_ROOM_FULL                    = "RERM";
	public static final String GAME_RESULT_PIECE                       = "PIECE";    /*/ PIECE LOST/WON ON JHOOT DECLARE */
	public static final String GAME_RESULT_COURT                       = "COURT";    /*/ COURT LOST/WON ON JHOOT DECLARE */
	/**
	 * Unlike the letter codes, the three GAME_RESULT_ values are words, and this one holds a
	 * single space, so a match must include that space exactly.
	 */
	public static final String GAME_RESULT_GOON_COURT                  = "GOON COURT";
	/**
	 * Base join request; PLAYER_ROOM_JOIN_REQUEST_FOR_WATCHING's PRJRFW is its watching form, and
	 * PRJRWP, which follows, is the password form.
	 */
	public static final String PLAYER_ROOM_JOIN_REQUEST               = "PRJR";
	public static final String PLAYER_ROOM_JOIN_REQUEST_WITH_PASSWORD  = "PRJRWP";
	public static final String GAME_ROOM_SCORE_UPDATED                 = "GRSU";
	public static final String PLAYER_LEFT                             = "PL";
	public static final String PLAYER_SENIOR                           = "PS";
	public static final String PLAYER_DOUBLE_SENIOR                    = "PDS";
	public static final String PLAYER_START_GAME                       = "PSG";
	public static final String PLAYER_KICKED                           = "PK";
	public static final String PLAYER_JOINED                           = "PJ";
	/**
	 * Only SEND_ME_LEADEBOARD_LIST follows an SM-plus-list-code pattern, with SM before
	 * LEADEBOARD_LIST's LL; ROOMS_LIST is RI, while its request is SMRL.
	 */
	public static final String SEND_ME_LEADEBOARD_LIST                 = "SMLL";
	public static final String SEND_ME_ROOMS_LIST                      = "SMRL";
	public static final String SEND_ME_ROOM_INFO                       = "SMRI";
	public static final String SEND_ME_ROOM_INFO_FOR_BHABHI            = "SMRIFB";
	public static final String PLAYER_PLAY_WITH_COMPUTER               = "PPWC";
	public static final String PLAYER_SELECT_TRMP                      = "PST";
	public static final String PLAYER_TRUMP_CARD_SELECTION_DONE        = "PTCSD";
	/**
	 * PLAYER_INFO's PI reappears as WEPI in WATCH_EVENT_PLAYERS_INFO, keeping the WE prefix rule
	 * despite the plural name.
	 */
	public static final String PLAYER_INFO                             = "PI";
	public static final String PLAYER_PARTNER_INFO                     = "PPI";
	public static final String PLAYER_OPPOSITE_LEFT_PLAYER             = "POLP";  /*/ opposite player on left side of player */
	public static final String PLAYER_OPPOSITE_RIGHT_PLAYER            = "PORP";  /*/ opposite player on right side of player */
	public static final String PLAYER_RING_BELL                        = "PRB";
	public static final String PLAYER_SEND_FRIEND_REQUEST              = "PSFR";
	/**
	 * PSFRC is PSFR with C appended, the confirmed form of the friend request code.
	 */
	public static final String PLAYER_SEND_FRIEND_REQUEST_CONFIRMED    = "PSFRC";
	public static final String PLAYER_UN_FRIEND_CONFIRM                = "PUFC";
	public static final String PLAYER_FRIEND_NOTIFICATION              = "PFN";
	public static final String PLAYER_ROOM_INVITATION_FROM_FRIEND      = "PRIFF";
	public static final String PLAYER_FRIEND_CAME_ONLINE               = "PFCO";
	public static final String PLAYER_FRIEND_WENT_OFFLINE              = "PFWO";
	public static final String PLAYER_SEND_ROOM_INV_TO_FRIEND          = "PSRITF";
	public static final String PLAYER_SET_AUTO_MODE                     = "PSAM";
	public static final String PLAYER_REDEAL_CARD_REQUEST              = "PRCR";
	
	//Bhabhi Game
	public static final String BHABHI_GAME_THROW_FIRST_CARD            = "BGTFC";
	/**
	 * Bhabhi codes mostly start with BG, but BHABHI_GAME_PILE_CARDS is BHPC and its watch twin is
	 * WEBHPC, so a prefix test on BG alone misses them.
	 */
	public static final String BHABHI_GAME_THULLA_CARD_CUT             = "BGTCC";
    public static final String BHABHI_GAME_PLAYER_TURN                 = "BGPT";
    /**
     * MIMIC_BHABHI_GAME_THULLA_CARD_CUT's MBGTCC is M placed before BHABHI_GAME_THULLA_CARD_CUT's
     * BGTCC.
     */
    public static final String MIMIC_CARD_CUT                          = "MCC";
    public static final String BHABHI_GAME_REMAINING_CARDS             = "BGRC";
    public static final String BHABHI_GAME_PILE_CARDS                      = "BHPC";
    public static final String BHABHI_GAME_PLAYERS_SCORES                      = "BGPS";
    public static final String BHABHI_GAME_ENDED_NORMAL                      = "BGEN";
    public static final String BHABHI_GAME_ADDITIONAL_PLAYER_CARDS                      = "BGAPC";
    public static final String BHABHI_GAME_ADDITIONAL_OTHER_PLAYER_CARDS                      = "BGAOPC";
    /**
     * GRSUB is GAME_ROOM_SCORE_UPDATED's GRSU with B appended for the Bhabhi form.
     */
    public static final String GAME_ROOM_SCORE_UPDATED_BHABHI          = "GRSUB";
    public static final String MIMIC_BHABHI_GAME_THULLA_CARD_CUT             = "MBGTCC";

    // Bhabhi watch Event
    public static final String WATCH_EVENT_BHABHI_GAME_THULLA_CARD_CUT             = "WEBGTCC";
    /**
     * Bhabhi watch codes keep the WE prefix rule: WEBGTCC, WEBGPS, WEBGRC, WEBHPC and WEBGEN each
     * put WE before the matching Bhabhi code above.
     */
    public static final String WATCH_EVENT_BHABHI_GAME_PLAYERS_SCORES                      = "WEBGPS";
    public static final String WATCH_EVENT_BHABHI_GAME_REMAINING_CARDS             = "WEBGRC";
    public static final String WATCH_EVENT_BHABHI_GAME_PILE_CARDS                      = "WEBHPC";
    public static final String WATCH_EVENT_PLAYERS_INFO                      = "WEPI";
    public static final String WATCH_EVENT_BHABHI_GAME_ENDED_NORMAL                      = "WEBGEN";
}
