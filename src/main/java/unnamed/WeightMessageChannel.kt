/*
 * Answers messages on a fixed BasicMessageChannel name. Each message's string fields are converted
 * to Int and passed to CSBiasAPI.cs_bias_v235, and the handler replies with that call's output
 * fields as strings. The handler registers itself during construction, so creating an instance is
 * enough to start receiving messages.
 */
package unnamed

import chipsea.bias.v235.CSBiasAPI
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

class WeightMessageChannel(messenger: BinaryMessenger) : BasicMessageChannel.MessageHandler<Any?> {

    private var channel:BasicMessageChannel<Any?>
    init {
        channel = BasicMessageChannel(messenger, "com.example.jumper_health_international.BasicMessageChannel", StandardMessageCodec())
    }

    /**
     * Init blocks run in order, so channel is already assigned when this handler is registered.
     */
    init {
        channel.setMessageHandler(this)
    }

    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // A message that is not a map fails this cast, and a non-numeric field makes toInt throw.
        val map: Map<String,String> = message as Map<String, String>
        val sex: String? = map["sex"]
        val age: String? = map["age"]
        val height: String? = map["height"]
        val weight: String? = map["weight"]
        val impedance: String? = map["impedance"]
        val VKeyCode: String? = map["VKeyCode"]
        // Missing fields are passed to the algorithm as 0
        val result= CSBiasAPI.cs_bias_v235(
        0,
        sex?.toInt() ?: 0,
        age?.toInt() ?: 0,
        height?.toInt() ?: 0,
        weight?.toInt() ?: 0,
        impedance?.toInt() ?: 0,
        VKeyCode?.toInt() ?: 0
        )
        val data = hashMapOf<String,String>()
        // Fields are filled only when result is 0; a null or non-zero result replies an empty map.
        if (result?.result==0){
            val resultData=result?.data
            // If data is null, each entry becomes the string "null", since toString on a null
            // receiver returns "null".
            data["BFP"] = resultData?.BFP.toString()
            data["SLM"] = resultData?.SLM.toString()
            data["BWP"] = resultData?.BWP.toString()
            data["BMC"] = resultData?.BMC.toString()
            data["VFR"] = resultData?.VFR.toString()
            data["PP"] = resultData?.PP.toString()
            data["SMM"] = resultData?.SMM.toString()
            data["BMR"] = resultData?.BMR.toString()
            data["BMI"] = resultData?.BMI.toString()
            data["SBW"] = resultData?.SBW.toString()
            data["MC"] = resultData?.MC.toString()
            data["WC"] = resultData?.WC.toString()
            data["FC"] = resultData?.FC.toString()
            data["MA"] = resultData?.MA.toString()
            data["SBC"] = resultData?.SBC.toString()
        }
        reply.reply(data)
    }
}
