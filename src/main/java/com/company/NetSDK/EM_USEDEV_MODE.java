package com.company.NetSDK;

/**
 * Values are mode selectors; each comment names the parameter type the selected mode expects.
 */
public class EM_USEDEV_MODE 
{
    /**
     * One mode code covers both directions; the INT parameter chooses client or server talk.
     */
    public final static int			SDK_TALK_CLIENT_MODE		= 0; /*请求对讲 参数:INT (0-请求客户端对讲 1-请求服务器对讲)*/
    public final static int			SDK_TALK_SERVER_MODE		= 1; /*对讲转发参数:NET_SPEAK_PARAM*/
    public final static int         SDK_TALK_ENCODE_TYPE        =2; /*客户端对讲编码格式参数:NET_TALK_EX_ENCODE_TYPE*/
    public final static int			SDK_ALARM_LISTEN_MODE		= 3; /*报警订阅*/
    public final static int			SDK_CONFIG_AUTHORITY_MODE	= 4; /*配置权限*/
    public final static int         SDK_TALK_TALK_CHANNEL       = 5; /*客户端对讲选择的语音通道 参数:INT*/
    public final static int         SDK_RECORD_STREAM_TYPE      = 6; /*回调录像数据的类型 0-主 1-辅 参数:INT*/
    public final static int         SDK_TALK_SPEAK_PARAM        = 7; /*对讲说话参数:NET_SPEAK_PARAM*/
}
