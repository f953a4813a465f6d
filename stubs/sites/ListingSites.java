// Stand-in for the two listing sites that the daily check reads and that can't be reached here:
// q.stock.sohu.com/ipoinfo.shtml (the first site) and datainfo.hexun.com/newstock/xgcx.aspx (the
// second). It serves each site's page, built from the rows of a CSV file, in the layout that
// NoticationReceiver's markers read; the columns the app skips hold "-". stubs/hosts maps the
// first site to 127.0.0.1 and the second to 127.0.0.2, both on port 80.
// By hand, as root: java stubs/sites/ListingSites.java rows.csv [first|second]
// The CSV's first line names the fields (gpdm,gpjc,sgdm,fxzs,fxj,fxsyl,sgrq,sgsx,djzj,zql,zqgbr,shrq);
// each line after it is one issue.
package sites;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListingSites {
	public static void main(String[] args) throws IOException {
		List<String> csv = Files.readAllLines(Paths.get(args[0]), UTF_8);
		String which = args.length > 1 ? args[1] : "both";
		if (!which.equals("second")) {
			serve(1, csv);
		}
		if (!which.equals("first")) {
			serve(2, csv);
		}
	}

	/** Serves the first site (1) on 127.0.0.1:80 or the second (2) on 127.0.0.2:80. */
	public static HttpServer serve(int site, List<String> csv) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0." + site, 80), 0);
		server.createContext(site == 1 ? "/ipoinfo.shtml" : "/newstock/xgcx.aspx", exchange -> {
			List<Map<String, String>> rows = readRows(csv);
			byte[] page = (site == 1 ? firstSitePage(rows) : secondSitePage(rows)).getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static List<Map<String, String>> readRows(List<String> csv) {
		List<String> names = Arrays.asList(csv.get(0).split(","));
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : csv.subList(1, csv.size())) {
			if (line.isBlank()) {
				continue;
			}
			String[] values = line.split(",", -1);
			Map<String, String> row = new HashMap<>();
			for (int i = 0; i < names.size(); i++) {
				row.put(names.get(i).trim(), i < values.length ? values[i].trim() : "");
			}
			rows.add(row);
		}
		return rows;
	}

	// Cells e0..e12 of table BIZ_MS_dxph, the name inside <a>; e3 and e11 are skipped by the app.
	private static String firstSitePage(List<Map<String, String>> rows) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n"
				+ "<table id=\"BIZ_MS_dxph\" class=\"tableMSInfo\">\n");
		for (Map<String, String> r : rows) {
			String[] cells = {r.get("gpdm"), "<a href=\"#\">" + r.get("gpjc") + "</a>", r.get("sgdm"), "-",
					r.get("sgrq"), r.get("fxj"), r.get("sgsx"), r.get("fxsyl"), r.get("zqgbr"), r.get("zql"),
					r.get("fxzs"), "-", r.get("shrq")};
			html.append("<tr>");
			for (int i = 0; i < cells.length; i++) {
				html.append("<td class=\"e").append(i).append("\">").append(cells[i]).append("</td>");
			}
			html.append("</tr>\n");
		}
		return html.append("</table>\n</body></html>\n").toString();
	}

	// Table id="newstock" after a caption row and a head row; cells told apart by their width.
	private static String secondSitePage(List<Map<String, String>> rows) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n"
				+ "<table width=\"100%\" id=\"newstock\">\n<tr><th colspan=\"16\">新股查询</th></tr>\n<tr>");
		for (String head : "股票代码,股票简称,申购代码,发行总数,网上发行,申购上限,发行价格,发行市盈率,申购日期,冻结资金,中签率,网下配售,中签结果日,上市日期,主承销商,序号".split(",")) {
			html.append("<th>").append(head).append("</th>");
		}
		html.append("</tr>\n");
		for (Map<String, String> r : rows) {
			html.append("<tr><td><font><a href=\"#\">").append(r.get("gpdm")).append("</a></font></td>")
					.append("<td width='59'><a href=\"#\">").append(r.get("gpjc")).append("</a></td>");
			String[][] cells = {{"60", r.get("sgdm")}, {"80", r.get("fxzs")}, {"80", "-"}, {"60", r.get("sgsx")},
					{"53", r.get("fxj")}, {"77", r.get("fxsyl")}, {"75", r.get("sgrq")}, {"70", r.get("djzj")},
					{"72", r.get("zql")}, {"50", "-"}, {"64", r.get("zqgbr")}, {"64", r.get("shrq")}, {"42", "-"}};
			for (String[] cell : cells) {
				html.append("<td width='").append(cell[0]).append("'>").append(cell[1]).append("</td>");
			}
			html.append("<td style=\"display:none\">-</td></tr>\n");
		}
		return html.append("</table>\n</body></html>\n").toString();
	}
}
