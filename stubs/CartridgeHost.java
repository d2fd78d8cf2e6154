/*
 * Stand-in for the commerce application server's part in running the VS_ContainerCartridge (not the
 * server itself). It creates the cartridge and calls its start-up methods in order, makes a current
 * session, puts each command-line argument name=value into a pipeline dictionary as a form value,
 * runs VS_WriteFormValuesToSession, VS_GetValueFromSession (SessionVariable: the first argument's
 * name, Keyname: SessionValue) and VS_DumpPD (Dumpname: CartridgeHost), printing each return code,
 * and calls shutdown() at the end.
 *
 * Start: java -cp target/classes CartridgeHost name=value ...
 */
import com.intershop.beehive.core.cartridge.Cartridge;
import com.intershop.beehive.core.pipeline.Pipelet;
import com.intershop.beehive.core.pipeline.PipelineDictionary;
import com.intershop.beehive.core.session.FWSession;
import com.intershop.beehive.core.util.FWHashtable;
import com.prirafen.cartridge.VS_ContainerCartridge.VS_ContainerCartridge;
import com.prirafen.cartridge.VS_ContainerCartridge.pipelet.VS_DumpPD;
import com.prirafen.cartridge.VS_ContainerCartridge.pipelet.VS_GetValueFromSession;
import com.prirafen.cartridge.VS_ContainerCartridge.pipelet.VS_WriteFormValuesToSession;

public class CartridgeHost
{
	public static void main(String[] args) throws Exception
	{
		Cartridge cartridge = new VS_ContainerCartridge();
		System.out.println("onPreStartup: " + cartridge.onPreStartup());
		System.out.println("onPowertierInit: " + cartridge.onPowertierInit());
		System.out.println("onPostStartup: " + cartridge.onPostStartup());

		FWSession.setCurrent(new FWSession());
		PipelineDictionary dict = new PipelineDictionary();
		for (int i = 0; i < args.length; i++)
		{
			String[] nameValue = args[i].split("=", 2);
			dict.putFormValue(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
		}
		FWHashtable config = new FWHashtable();
		System.out.println("VS_WriteFormValuesToSession: " + run(new VS_WriteFormValuesToSession(), config, dict));
		config.put("Keyname", "SessionValue");
		config.put("SessionVariable", args.length > 0 ? args[0].split("=")[0] : "");
		System.out.println("VS_GetValueFromSession: " + run(new VS_GetValueFromSession(), config, dict));
		config.put("Dumpname", "CartridgeHost");
		System.out.println("VS_DumpPD: " + run(new VS_DumpPD(), config, dict));

		System.out.println("shutdown: " + cartridge.shutdown());
	}

	static int run(Pipelet pipelet, FWHashtable config, PipelineDictionary dict) throws Exception
	{
		pipelet.setConfiguration(config);
		pipelet.init();
		return pipelet.execute(dict);
	}
}
