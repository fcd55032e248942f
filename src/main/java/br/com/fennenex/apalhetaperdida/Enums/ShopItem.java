package br.com.fennenex.apalhetaperdida.Enums;

/**
 * Enum que contem todos os itens disponiveis na loja, a cada item
 * foi adicionado uma string de identificação unica,
 * uma chave que será usada como valor do title para consultar
 * um valor no arquivo de traduções e um inteiro relacionado ao valor do item
 */
public enum ShopItem {

    /**
     * The value is in coins, and realCash is a price in real money; 0f means the item is not
     * bought with money, such as ENERGY at 600.
     */
    COIN_JAR        ("jarro", 1200, "coinJarTitle", 1.99f),
    COIN_PIG        ("porco", 3500, "piggyBankTitle", 4.99f),
    COIN_SAFE_BOX   ("cofre", 7000, "safeTitle", 9.99f),
    /**
     * Same coin value and price as COIN_SAFE_BOX, under a separate id so each store listing
     * resolves to its own entry.
     */
    COIN_SAFE_BOX_IOS   ("cofre_v2", 7000, "safeTitle", 9.99f),

    ENERGY          ("energy", 600, "intensiveSupplementTitle", 0f),
    SUPER_ENERGY    ("super_energy", 2000, "superIntensiveSupplementTitle", 0f),
    /**
     * HIPER_ENERGY has no case in fromId, so its id gives null there.
     */
    HIPER_ENERGY    ("hiper_energy_unique_custom", 0, "hiperIntensiveSupplementTitle", 14.99f),

    CASE_LUCK       ("case_luck", 300, "luckyCaseTitle", 0f),
    CASE_MYTHICAL   ("case_mythical", 600, "mythicalCaseTitle", 0f),
    BOX_BEGINNER    ("box_beginner", 800, "beginnerPackageTitle", 0f),
    BOX_PRO         ("box_pro", 1200, "advancedPackageTitle", 0f),

    /**
     * These two have 0 value and 0 price.
     */
    DAILY_COIN_VIDEO       ("daily_coin_video", 0, "dailyCoinVideoTitle", 0f),
    DAILY_ENERGY_VIDEO     ("daily_energy_video", 0, "dailyEnergyVideoTitle", 0f),

    CASE_SUPREME    ("case_supreme", 2200, "supremeCaseTitle", 4.99f);

    private String id;
    private String nameKey;
    private int value;
    private float realCash;

    ShopItem(String id, int value, String nameKey, float realCash) {
        this.id = id;
        this.value = value;
        this.nameKey = nameKey;
        this.realCash = realCash;
    }

    /**
     * metodo utilizado para relacionar uma String de identificação a seu respectivo item
     *
     * @param id
     *  String que representa a identificação do item na plataforma ios,androide
     * @return
     *  Retorna um ShopItem
     */
    public static ShopItem fromId(String id) {
        switch (id) {
            case "jarro":
                return COIN_JAR;
            case "porco":
                return COIN_PIG;
            case "cofre":
                return COIN_SAFE_BOX;
            case "cofre_v2":
                return COIN_SAFE_BOX_IOS;
            case "energy":
                return ENERGY;
            case "super_energy":
                return SUPER_ENERGY;
            case "case_luck":
                return CASE_LUCK;
            case "case_mythical":
                return CASE_MYTHICAL;
            case "box_beginner":
                return BOX_BEGINNER;
            case "box_pro":
                return BOX_PRO;
            case "daily_coin_video":
                return DAILY_COIN_VIDEO;
            case "daily_energy_video":
                return DAILY_ENERGY_VIDEO;
            case "case_supreme":
                return CASE_SUPREME;
            default:
                return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getNameKey() {
        return nameKey;
    }

    public float getRealCash() {
        return realCash;
    }

    public int getValue() {
        return value;
    }

}
